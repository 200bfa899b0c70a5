/*
 * Builds the live class's question panel the same way as the chat panel, but over the player's
 * question channel. onCreateView binds an ArrayAdapter to the list and registers a question
 * listener that appends each question as "owner：question". The send button posts the trimmed input
 * through question().
 */
package cn.com.ixvozo.shopping.yunxiaotong.gensee.fragement;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import cn.com.ixvozo.library.utils.ToastManager;
import cn.com.ixvozo.shopping.R;

import com.gensee.entity.QAMsg;
import com.gensee.player.Player;

/**
 * The questions of the live class: the questions asked in the room and a box to ask one. Lint check suppressed
 * because the player is passed through the constructor.
 */
@SuppressLint("ValidFragment")
public class QaFragment extends Fragment {
    private Player mPlayer;

    /**
     * The player must be non-null before onCreateView runs, since it is used there without a
     * check.
     */
    public QaFragment(Player mPlayer) {
        this.mPlayer = mPlayer;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.live_chat, null);
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
        ((ListView) view.findViewById(R.id.live_list)).setAdapter(adapter);
        // Each new view registers a listener bound to its own adapter, so questions go to the list
        // of the latest view.
        mPlayer.setOnQaListener(new Player.OnQaListener() {
            @Override
            public void onQa(QAMsg msg) {
                adapter.add(msg.getQuestionOwnerName() + "：" + msg.getQuestion());
            }
        });
        final EditText edtInput = (EditText) view.findViewById(R.id.live_input);
        view.findViewById(R.id.live_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = edtInput.getText().toString().trim();
                // Blank or whitespace-only input is dropped silently, without a toast.
                if (text.length() == 0) {
                    return;
                }
                // A false result keeps the question in the box and shows the not-joined toast, so
                // nothing typed is lost.
                if (mPlayer.question(text)) {
                    edtInput.setText("");
                } else {
                    ToastManager.showToast(getActivity(), R.string.live_not_joined);
                }
            }
        });
        return view;
    }
}
