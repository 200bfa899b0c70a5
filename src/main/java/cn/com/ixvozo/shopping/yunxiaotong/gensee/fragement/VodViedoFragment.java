/*
 * Hosts the video surface for an on-demand player. onCreateView inflates the layout, hides the
 * background overlay, sets the view's default color and hands the view to the VODPlayer supplied
 * through the constructor. setVideoViewVisible later shows or hides that same view.
 */
package cn.com.ixvozo.shopping.yunxiaotong.gensee.fragement;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cn.com.ixvozo.shopping.R;

import com.gensee.media.VODPlayer;
import com.gensee.view.GSVideoViewEx;

@SuppressLint("ValidFragment")
public class VodViedoFragment extends Fragment implements  View.OnClickListener {
    private GSVideoViewEx mGSViedoView;
    private VODPlayer mPlayer;
    private View mView;
    private RelativeLayout imgBackground; // 背景透明图

    public VodViedoFragment(VODPlayer mPlayer) {
        this.mPlayer = mPlayer;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView=  inflater.inflate(R.layout.imviedo, null);
        imgBackground = (RelativeLayout) mView.findViewById(R.id.img_background);
        imgBackground.setVisibility(View.GONE);
        mGSViedoView = (GSVideoViewEx) mView.findViewById(R.id.imvideoview);
        // ARGB value with alpha ff, so the default color is fully opaque.
        mGSViedoView.setDefColor(0xff2C5048);
        mPlayer.setGSVideoView(mGSViedoView);
        return  mView;
        
    }

    /**
     * The isAdded() check skips calls made before the fragment is attached. mGSViedoView is only
     * assigned in onCreateView, so the view must have been created before this is called.
     */
    public void setVideoViewVisible(boolean isChecked) {
        if (isAdded()) {
            if (isChecked) {
                mGSViedoView.setVisibility(View.VISIBLE);
            } else {
                mGSViedoView.setVisibility(View.GONE);
            }
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
        }
    }


}
