package cn.com.ixvozo.shopping.yunxiaotong.gensee.fragement;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.ixvozo.shopping.R;

import com.gensee.media.VODPlayer;
import com.gensee.view.GSDocViewGx;

/**
 * The document panel of the replay screen: a document view the replay player draws the class
 * documents into. Lint check suppressed because the player is passed through the constructor.
 */
@SuppressLint("ValidFragment")
public class VodDocFragment extends Fragment {
    private VODPlayer mPlayer;

    public VodDocFragment(VODPlayer mPlayer) {
        this.mPlayer = mPlayer;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.imdoc, null);
        mPlayer.setGSDocViewGx((GSDocViewGx) view.findViewById(R.id.imGlDocView));
        return view;
    }
}
