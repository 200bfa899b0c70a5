/*
 * Shows the document view of a live player session and turns taps on it into local broadcasts with
 * action enlarge.action. onCreateView inflates the layout, binds the document view to the Player
 * given to the constructor, and installs a tap listener. A double tap sends enlarge 1 when the
 * activity's requested orientation is portrait, sensor portrait or unspecified, and enlarge 0 for
 * any other orientation. A single tap sends enlarge 2.
 */
package cn.com.ixvozo.shopping.yunxiaotong.gensee.fragement;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.ixvozo.shopping.R;

import com.gensee.doc.OnDocViewEventListener;
import com.gensee.pdu.IGSDocView;
import com.gensee.player.Player;
import com.gensee.view.GSDocViewGx;

@SuppressLint("ValidFragment")
public class DocFragment extends Fragment {
    private GSDocViewGx mGlDocView;
    private View mView;
    private Player mPlayer;

    public DocFragment(Player mPlayer) {
        this.mPlayer = mPlayer;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.imdoc, null);
        mGlDocView = (GSDocViewGx) mView.findViewById(R.id.imGlDocView);
        // The player is handed the view here, so mPlayer must already have been set through the
        // constructor; a null player would throw at this call.
        mPlayer.setGSDocViewGx(mGlDocView);
        mGlDocView.setOnDocViewClickedListener(new OnDocViewEventListener() {
            @Override
            public boolean onDoubleClicked(IGSDocView igsDocView) {
                // The requested orientation, not the current one, picks the value. For example, an
                // activity that never called setRequestedOrientation reports UNSPECIFIED and so
                // sends 1. getActivity() is non-null only while the fragment is attached.
                int orientations = getActivity().getRequestedOrientation();
                if (
                        orientations==ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT ||
                                orientations==ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ||
                                orientations==ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                ){
                    Intent i = new Intent("enlarge.action");
                    i.putExtra("enlarge", "1");
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(i);
                } else {
                    Intent i = new Intent("enlarge.action");
                    i.putExtra("enlarge", "0");
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(i);
                }
                return false;
            }

            @Override
            public boolean onSingleClicked(IGSDocView igsDocView) {
                // A single tap sends 2 whatever the orientation is, so receivers can tell it apart
                // from both double-tap values.
                Intent i = new Intent("enlarge.action");
                i.putExtra("enlarge", "2");
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(i);
                return false;
            }

            @Override
            public boolean onEndHDirection(IGSDocView igsDocView, int i, int i1) {
                return false;
            }
        });

        return mView;
    }
}
