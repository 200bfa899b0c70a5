/*
 * Renders a notice message whose text, type and target id come from its NoticeAttachment. The
 * bubble background and padding are set directly on the body text view according to the message
 * direction. A tap on the body routes by the type string to a mail, activity, reply, notice-list
 * or payment screen. When a type that uses the id has none, the tap either falls back to a list
 * screen or does nothing.
 */
package cn.com.ixvozo.shopping.yunxiaotong.nim.session.viewholder;

import android.content.Intent;
import android.graphics.Color;
import android.text.method.LinkMovementMethod;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;

import cn.com.ixvozo.shopping.R;
import cn.com.ixvozo.shopping.yunxiaotong.activity.YXTActionDetailActivity;
import cn.com.ixvozo.shopping.yunxiaotong.activity.YXTActionListActivity;
import cn.com.ixvozo.shopping.yunxiaotong.activity.YXTCostProjectActivity;
import cn.com.ixvozo.shopping.yunxiaotong.activity.YXTFriendCircleActivity;
import cn.com.ixvozo.shopping.yunxiaotong.activity.YXTMailBoxActivity;
import cn.com.ixvozo.shopping.yunxiaotong.activity.YXTNoticeListActivity;
import cn.com.ixvozo.shopping.yunxiaotong.activity.YXTPrincipalMailActivity;
import cn.com.ixvozo.shopping.yunxiaotong.activity.YXTReplyActivity;
import cn.com.ixvozo.shopping.yunxiaotong.nim.session.extension.NoticeAttachment;
import cn.com.ixvozo.shopping.yunxiaotong.util.GlobalDatasYxt;
import cn.com.ixvozo.shopping.yunxiaotong.util.YXTBadgeManager;

import com.netease.nim.uikit.NimUIKit;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.netease.nim.uikit.session.emoji.MoonUtil;
import com.netease.nim.uikit.session.viewholder.MsgViewHolderBase;

/**
 * 通知消息显示ViewHolder
 */
public class MsgViewHolderNotice extends MsgViewHolderBase {

    @Override
    protected int getContentResId() {
        return R.layout.nim_message_item_notice;
    }

    @Override
    protected void inflateContentView() {
    }

    @Override
    protected void bindContentView() {
        // The background is set on the body view here, which is why leftBackground and
        // rightBackground return 0.
        layoutDirection();

        // body
        TextView bodyTextView = (TextView) findViewById(R.id.nim_message_item_notice_body);
        // The listener is replaced on each bind and reads the attachment when tapped, so it always
        // acts on the currently bound message.
        bodyTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 通知类型；AddMail；NewActivity；ReplyMail；Activity；ActivityReply；FriendCircle；Notice；PayItem
                if (getDisplayTypeText().equals("AddMail")) {
                    // For the two mail types a missing id means the tap does nothing, unlike the
                    // activity types, which fall back to a list screen.
                    if (getDisplayId() != null) {
                        Intent intent = new Intent();
                        intent.setClass(context, YXTMailBoxActivity.class);
                        intent.putExtra("mailid", getDisplayId());
                        context.startActivity(intent);
                    }

                } else if (getDisplayTypeText().equals("ReplyMail")) {
                    if (getDisplayId() != null) {
                        Intent intent = new Intent();
                        intent.setClass(context, YXTPrincipalMailActivity.class);
                        intent.putExtra("school", getDisplayId());
                        context.startActivity(intent);
                    }
                } else if (getDisplayTypeText().equals("NewActivity")
                        || getDisplayTypeText().equals("Activity")) {
                    if (getDisplayId() != null) {
                        Intent intent = new Intent();
                        intent.setClass(context, YXTActionDetailActivity.class);
                        intent.putExtra("ActionContent", "");
                        intent.putExtra("Id", getDisplayId());
                        // The current user id is uppercased before it is passed on.
                        intent.putExtra("UserId", GlobalDatasYxt.getUser(context).getUserid().toUpperCase());
                        context.startActivity(intent);
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(context, YXTActionListActivity.class);
                        context.startActivity(intent);
                    }

                } else if (getDisplayTypeText().equals("ActivityReply")) {
                    if (getDisplayId() != null) {
                        Intent intent = new Intent();
                        intent.setClass(context, YXTReplyActivity.class);
                        intent.putExtra("activityid", getDisplayId());
                        // The same reply screen serves activity replies and friend-circle replies,
                        // told apart by activitytype "1" here and "2" below.
                        intent.putExtra("activitytype", "1");
                        context.startActivity(intent);
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(context, YXTActionListActivity.class);
                        context.startActivity(intent);
                    }


                } else if (getDisplayTypeText().equals("FriendCircle")) {
                    if (getDisplayId() != null) {
                        Intent intent = new Intent();
                        intent.setClass(context, YXTReplyActivity.class);
                        intent.putExtra("activityid", getDisplayId());
                        intent.putExtra("activitytype", "2");
                        context.startActivity(intent);
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(context, YXTFriendCircleActivity.class);
                        context.startActivity(intent);
                    }
                } else if (getDisplayTypeText().equals("Notice")) {
                    // The new-notice indicator is cleared before opening the list, so the badge is
                    // gone by the time the list appears.
                    YXTBadgeManager.setWhetherShowNewNoticeIndicator(false);

                    Intent intent = new Intent();
                    intent.setClass(context, YXTNoticeListActivity.class);
                    context.startActivity(intent);
                } else if (getDisplayTypeText().equals("PayItem")) {
                    //缴费项目
                    Intent intent = new Intent();
                    intent.setClass(context, YXTCostProjectActivity.class);
                    context.startActivity(intent);
                }
            }
        });

        // Sets the notice content as the body text with emoji replaced by image spans aligned to
        // the bottom of the line.
        MoonUtil.identifyFaceExpression(NimUIKit.getContext(), bodyTextView, getDisplayText(), ImageSpan.ALIGN_BOTTOM);

        // Black text on received bubbles and white on sent ones, to match the left and right
        // selectors chosen in layoutDirection.
        bodyTextView.setTextColor(isReceivedMessage() ? Color.BLACK : Color.WHITE);
        // LinkMovementMethod lets link spans in the content respond to taps.
        bodyTextView.setMovementMethod(LinkMovementMethod.getInstance());
        bodyTextView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
    }

    @Override
    protected int leftBackground() {
        return 0;
    }

    @Override
    protected int rightBackground() {
        return 0;
    }


    /**
     * Padding is wider (15dp) on the side the bubble's tail points to: for example, received gives
     * left 15, top 8, right 10, bottom 8, and sent mirrors it.
     */
    private void layoutDirection() {
        TextView bodyTextView = (TextView) findViewById(R.id.nim_message_item_notice_body);
        if (isReceivedMessage()) {
            bodyTextView.setBackgroundResource(R.drawable.nim_message_item_left_selector);
            bodyTextView.setPadding(ScreenUtil.dip2px(15), ScreenUtil.dip2px(8), ScreenUtil.dip2px(10), ScreenUtil.dip2px(8));
        } else {
            bodyTextView.setBackgroundResource(R.drawable.nim_message_item_right_selector);
            bodyTextView.setPadding(ScreenUtil.dip2px(10), ScreenUtil.dip2px(8), ScreenUtil.dip2px(15), ScreenUtil.dip2px(8));
        }
    }

    /**
     * Each getter recasts the attachment, so binding a message whose attachment is not a
     * NoticeAttachment throws ClassCastException.
     */
    protected String getDisplayText() {
        NoticeAttachment attachment = (NoticeAttachment) message.getAttachment();
        return attachment.getContent();
    }

    protected String getDisplayTypeText() {
        NoticeAttachment attachment = (NoticeAttachment) message.getAttachment();
        return attachment.getTypes();
    }

    protected String getDisplayId() {
        NoticeAttachment attachment = (NoticeAttachment) message.getAttachment();
        return attachment.getId();
    }
}
