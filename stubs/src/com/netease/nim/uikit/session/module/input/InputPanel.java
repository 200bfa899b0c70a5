// Stand-in for NetEase IM UIKit com.netease.nim.uikit.session.module.input.InputPanel: the text input row of a
// session screen; Send sends the text to the session. In a team session a typed "@" opens the member picker
// (ChooseTeamMemberActivity); the chosen member's name is put after the "@" and the next message sent names
// the chosen accounts in its remote extension "UserIds" (comma-separated), where receivers look for
// themselves. The four static fields are the app's own additions to the UIKit (it writes them before it opens
// a chat).
package com.netease.nim.uikit.session.module.input;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.netease.nim.uikit.R;
import com.netease.nim.uikit.session.actions.SessionAvaterAtListener;
import com.netease.nim.uikit.session.activity.ChooseTeamMemberActivity;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class InputPanel implements SessionAvaterAtListener {

    public static String myId;
    public static String sessionId;
    public static Context mContext;
    public static String userName;

    private final EditText edit;
    /** Accounts @-mentioned in the text being written. */
    private final Set<String> mentioned = new LinkedHashSet<>();

    /** Wires the row of the session screen to send to account; afterSend runs once a message is sent. */
    public InputPanel(final Activity screen, final String account, final SessionTypeEnum type, final Runnable afterSend) {
        edit = (EditText) screen.findViewById(R.id.nim_input_edit);
        edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (type == SessionTypeEnum.Team && count > 0 && s.charAt(start + count - 1) == '@') {
                    ChooseTeamMemberActivity.start(screen, account);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        screen.findViewById(R.id.nim_input_send).setOnClickListener(v -> {
            String text = edit.getText().toString().trim();
            if (!text.isEmpty()) {
                IMMessage message = MessageBuilder.createTextMessage(account, type, text);
                if (!mentioned.isEmpty()) {
                    message.setRemoteExtension(Collections.singletonMap("UserIds", String.join(",", mentioned)));
                    mentioned.clear();
                }
                NIMClient.getService(MsgService.class).sendMessage(message, false);
                edit.setText("");
                afterSend.run();
            }
        });
    }

    /** Puts the chosen member's name at the cursor (after the typed "@") and remembers the account. */
    @Override
    public void onAvaterAtAdd(String nick, String identifier) {
        int at = edit.getSelectionStart() < 0 ? edit.length() : edit.getSelectionStart();
        edit.getText().insert(at, nick + " ");
        mentioned.add(identifier);
    }
}
