// Stand-in for NetEase IM UIKit com.netease.nim.uikit.session.module.list.MsgAdapter: the message list of a
// session screen, each message drawn by the view holder registered for its attachment (MsgViewHolderText for
// a message without one, or with an attachment that has no holder).
package com.netease.nim.uikit.session.module.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.netease.nim.uikit.NimUIKit;
import com.netease.nim.uikit.session.viewholder.MsgViewHolderBase;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.File;
import java.util.List;

public class MsgAdapter extends BaseAdapter {

    private final Context context;
    private final List<IMMessage> messages;

    public MsgAdapter(Context context, List<IMMessage> messages) {
        this.context = context;
        this.messages = messages;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Class<? extends MsgViewHolderBase> holder = NimUIKit.viewHolderFor(messages.get(position).getAttachment());
        if (convertView == null || convertView.getTag().getClass() != holder) {
            try {
                convertView = holder.newInstance().inflate(context, this);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        ((MsgViewHolderBase) convertView.getTag()).refresh(messages.get(position));
        return convertView;
    }

    /** How much of a file attachment is on this device, 0 to 1 (0 for other messages). */
    public float getProgress(IMMessage message) {
        if (!(message.getAttachment() instanceof FileAttachment)) {
            return 0;
        }
        FileAttachment file = (FileAttachment) message.getAttachment();
        if (file.getSize() <= 0 || file.getPathForSave() == null) {
            return 0;
        }
        return Math.min(1f, new File(file.getPathForSave()).length() / (float) file.getSize());
    }
}
