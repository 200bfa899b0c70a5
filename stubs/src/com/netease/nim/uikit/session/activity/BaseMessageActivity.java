// Stand-in for NetEase IM UIKit com.netease.nim.uikit.session.activity.BaseMessageActivity: a chat screen
// for one session (the intent's "account"): its messages from the in-process IM service and an input row.
// While it is in front its session is the chatting account, so arriving messages count as read. The member
// chosen in the picker that a typed "@" opens comes back here and goes into the input.
package com.netease.nim.uikit.session.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.netease.nim.uikit.R;
import com.netease.nim.uikit.session.module.input.InputPanel;
import com.netease.nim.uikit.session.module.list.MsgAdapter;
import com.netease.nimlib.local.LocalIM;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseMessageActivity extends Activity {

    private String account;
    private final List<IMMessage> messages = new ArrayList<>();
    private MsgAdapter adapter;
    private InputPanel inputPanel;
    private final Observer<List<IMMessage>> incoming = received -> refresh();

    protected abstract SessionTypeEnum getSessionType();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nim_message_activity);
        account = getIntent().getStringExtra("account");
        setTitle(account);
        adapter = new MsgAdapter(this, messages);
        ((ListView) findViewById(R.id.nim_message_list)).setAdapter(adapter);
        inputPanel = new InputPanel(this, account, getSessionType(), this::refresh);
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(incoming, true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        NIMClient.getService(MsgService.class).setChattingAccount(account, getSessionType());
        refresh();
    }

    @Override
    protected void onPause() {
        super.onPause();
        NIMClient.getService(MsgService.class)
                .setChattingAccount(MsgService.MSG_CHATTING_ACCOUNT_NONE, SessionTypeEnum.None);
    }

    /** The member chosen in the picker that a typed "@" opened goes into the input. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ChooseTeamMemberActivity.CODE && resultCode == RESULT_OK) {
            inputPanel.onAvaterAtAdd(data.getStringExtra(ChooseTeamMemberActivity.EXTRA_DATA),
                    data.getStringExtra(ChooseTeamMemberActivity.EXTRA_ID));
        }
    }

    @Override
    protected void onDestroy() {
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(incoming, false);
        super.onDestroy();
    }

    private void refresh() {
        messages.clear();
        messages.addAll(LocalIM.get().sessionMessages(account, getSessionType()));
        adapter.notifyDataSetChanged();
    }
}
