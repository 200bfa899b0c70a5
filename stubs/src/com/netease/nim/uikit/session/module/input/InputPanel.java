// Stand-in for NetEase IM UIKit com.netease.nim.uikit.session.module.input.InputPanel: the text input row of a
// session screen; Send sends the text to the session. The four static fields are the app's own additions to
// the UIKit (it writes them before it opens a chat).
package com.netease.nim.uikit.session.module.input;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.netease.nim.uikit.R;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

public class InputPanel {

    public static String myId;
    public static String sessionId;
    public static Context mContext;
    public static String userName;

    /** Wires the row in root to send to account; afterSend runs once a message is sent. */
    public InputPanel(View root, final String account, final SessionTypeEnum type, final Runnable afterSend) {
        final EditText edit = (EditText) root.findViewById(R.id.nim_input_edit);
        root.findViewById(R.id.nim_input_send).setOnClickListener(v -> {
            String text = edit.getText().toString().trim();
            if (!text.isEmpty()) {
                NIMClient.getService(MsgService.class)
                        .sendMessage(MessageBuilder.createTextMessage(account, type, text), false);
                edit.setText("");
                afterSend.run();
            }
        });
    }
}
