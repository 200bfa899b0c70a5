// Stand-in for NetEase IM UIKit com.netease.nim.uikit.session.viewholder.MsgViewHolderBase: draws one message
// of a session list. A subclass names its content layout and binds the message to it; the base puts the
// content on the left for received messages and on the right for sent ones, with the bubble background the
// subclass names for that side.
package com.netease.nim.uikit.session.viewholder;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.netease.nim.uikit.session.module.list.MsgAdapter;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

public abstract class MsgViewHolderBase {

    /** The content view (the root of getContentResId()). */
    protected View view;
    protected Context context;
    protected IMMessage message;
    private MsgAdapter adapter;
    private LinearLayout row;

    protected abstract int getContentResId();

    protected abstract void inflateContentView();

    protected abstract void bindContentView();

    /** Background of a received message's content; 0 for none. */
    protected int leftBackground() {
        return 0;
    }

    /** Background of a sent message's content; 0 for none. */
    protected int rightBackground() {
        return 0;
    }

    protected void onItemClick() {
    }

    /** Whether a long press on the item was handled. */
    protected boolean onItemLongClick() {
        return false;
    }

    /** Makes the item's views; the adapter then calls refresh for each message shown in them. */
    public View inflate(Context context, MsgAdapter adapter) {
        this.context = context;
        this.adapter = adapter;
        row = new LinearLayout(context);
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        row.setPadding(pad, pad / 2, pad, pad / 2);
        view = LayoutInflater.from(context).inflate(getContentResId(), row, false);
        row.addView(view);
        row.setOnClickListener(v -> onItemClick());
        row.setOnLongClickListener(v -> onItemLongClick());
        row.setTag(this);
        inflateContentView();
        return row;
    }

    public void refresh(IMMessage message) {
        this.message = message;
        row.setGravity(isReceivedMessage() ? Gravity.LEFT : Gravity.RIGHT);
        int background = isReceivedMessage() ? leftBackground() : rightBackground();
        if (background != 0) {
            view.setBackgroundResource(background);
        }
        bindContentView();
    }

    protected View findView(int id) {
        return view.findViewById(id);
    }

    protected View findViewById(int id) {
        return view.findViewById(id);
    }

    protected boolean isReceivedMessage() {
        return message.getDirect() == MsgDirectionEnum.In;
    }

    protected MsgAdapter getAdapter() {
        return adapter;
    }

    /**
     * Fetches the message's attachment. The in-process IM service keeps an attachment's file where it was sent
     * from on this device, so there is nothing to transfer: the list is redrawn with the file's current state.
     */
    protected void downloadAttachment() {
        adapter.notifyDataSetChanged();
    }
}
