// Stand-in for NetEase IM SDK com.netease.nimlib.sdk.msg.MessageBuilder (the called members only).
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.local.LocalIM;
import com.netease.nimlib.local.LocalMessage;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

public class MessageBuilder {

    public static IMMessage createTextMessage(String sessionId, SessionTypeEnum sessionType, String text) {
        return new LocalMessage(sessionId, sessionType, text, null);
    }

    public static IMMessage createCustomMessage(String sessionId, SessionTypeEnum sessionType, String content,
                                               MsgAttachment attachment) {
        return new LocalMessage(sessionId, sessionType, content, attachment);
    }

    /**
     * A new message to sessionId with the content and attachment of message, or null when message cannot be
     * forwarded: it is no longer held by the service (revoked) or was never sent.
     */
    public static IMMessage createForwardMessage(IMMessage message, String sessionId, SessionTypeEnum sessionType) {
        if (!(message instanceof LocalMessage) || !LocalIM.get().isStored(message.getUuid())) {
            return null;
        }
        LocalMessage source = (LocalMessage) message;
        return new LocalMessage(sessionId, sessionType, source.getContent(), source.getAttachment());
    }
}
