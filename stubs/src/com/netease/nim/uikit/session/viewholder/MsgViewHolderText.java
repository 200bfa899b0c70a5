// Stand-in for NetEase IM UIKit com.netease.nim.uikit.session.viewholder.MsgViewHolderText: a text message in
// a bubble. sessionId is the app's own addition to the UIKit (it writes the team session it opens there).
package com.netease.nim.uikit.session.viewholder;

import android.graphics.Color;
import android.text.style.ImageSpan;
import android.widget.TextView;

import com.netease.nim.uikit.R;
import com.netease.nim.uikit.session.emoji.MoonUtil;

public class MsgViewHolderText extends MsgViewHolderBase {

    public static String sessionId;

    @Override
    protected int getContentResId() {
        return R.layout.nim_message_item_text;
    }

    @Override
    protected void inflateContentView() {
    }

    @Override
    protected void bindContentView() {
        TextView body = (TextView) findView(R.id.nim_message_item_text_body);
        body.setTextColor(isReceivedMessage() ? Color.BLACK : Color.WHITE);
        MoonUtil.identifyFaceExpression(context, body, message.getContent(), ImageSpan.ALIGN_BOTTOM);
    }

    @Override
    protected int leftBackground() {
        return R.drawable.nim_message_item_left_selector;
    }

    @Override
    protected int rightBackground() {
        return R.drawable.nim_message_item_right_selector;
    }
}
