package cn.com.ixvozo.shopping.yunxiaotong.gensee.fragement;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.ixvozo.shopping.R;

import com.gensee.entity.PingEntity;
import com.gensee.player.Player;
import com.gensee.view.GSVideoViewEx;

import java.util.List;

/**
 * The video panel of the live class: the view the player draws the teacher's video into, covered until the join
 * succeeds, with the state of this viewer's mic and the number of server lines. Lint check suppressed because the
 * player is passed through the constructor.
 */
@SuppressLint("ValidFragment")
public class ViedoFragment extends Fragment {
    private Player mPlayer;
    private GSVideoViewEx mGSViedoView;
    private View mCover;
    private TextView txtMic;
    private TextView txtIdc;

    public ViedoFragment(Player mPlayer) {
        this.mPlayer = mPlayer;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.live_video, null);
        mGSViedoView = (GSVideoViewEx) view.findViewById(R.id.imvideoview);
        mGSViedoView.setDefColor(0xff2C5048);
        mCover = view.findViewById(R.id.img_background);
        txtMic = (TextView) view.findViewById(R.id.live_mic);
        txtIdc = (TextView) view.findViewById(R.id.live_idc);
        mPlayer.setGSVideoView(mGSViedoView);
        return view;
    }

    /** Does nothing before the view exists. */
    public void setVideoViewVisible(boolean visible) {
        if (mGSViedoView != null) {
            mGSViedoView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /** A successful join uncovers the video. */
    public void onJoin(boolean success) {
        if (mCover != null) {
            mCover.setVisibility(success ? View.GONE : View.VISIBLE);
        }
    }

    /** type: 1 audio, 2 video, else both (as in the teacher's invite). */
    public void onMicOpened(int type) {
        if (txtMic != null) {
            txtMic.setText(type == 1 ? R.string.live_mic_audio : type == 2 ? R.string.live_mic_video : R.string.live_mic_both);
            txtMic.setVisibility(View.VISIBLE);
        }
    }

    public void onMicColesed() {
        if (txtMic != null) {
            txtMic.setVisibility(View.GONE);
        }
    }

    public void onIdcList(List<PingEntity> idcList) {
        if (txtIdc != null) {
            txtIdc.setText(getString(R.string.live_idc_count, idcList.size()));
            txtIdc.setVisibility(idcList.isEmpty() ? View.GONE : View.VISIBLE);
        }
    }
}
