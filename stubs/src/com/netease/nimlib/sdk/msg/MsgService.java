// Stand-in for NetEase IM SDK com.netease.nimlib.sdk.msg.MsgService (the called members only).
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

public interface MsgService {

    /** Chatting account meaning "no session is open". The app also passes "all" (the session list is on screen). */
    String MSG_CHATTING_ACCOUNT_NONE = "none";

    /** Records the session on screen; its messages count as read, now and when they arrive. */
    void setChattingAccount(String account, SessionTypeEnum sessionType);

    /** Unread received messages of the logged-in account. */
    int getTotalUnreadCount();

    InvocationFuture<Void> sendMessage(IMMessage message, boolean resend);

    /** Withdraws a message the logged-in account sent; fails with 508 after the time limit. */
    InvocationFuture<Void> revokeMessage(IMMessage message);

    /** The parser that reads the attachment of each custom message received. */
    void registerCustomAttachmentParser(MsgAttachmentParser parser);
}
