// Part of the NetEase IM SDK stand-in (no SDK counterpart by this name): the IMMessage the in-process service
// (LocalIM) builds, stores and delivers.
package com.netease.nimlib.local;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.Map;
import java.util.UUID;

public class LocalMessage implements IMMessage {

    String uuid = UUID.randomUUID().toString().replace("-", "");
    String sessionId;
    final SessionTypeEnum sessionType;
    final String content;
    final MsgAttachment attachment;
    Map<String, Object> remoteExtension;
    String fromAccount;
    long time;
    MsgDirectionEnum direct = MsgDirectionEnum.Out;
    MsgStatusEnum status = MsgStatusEnum.sending;
    /** For a received copy: handed to the receive observers yet, and seen by the user. */
    boolean delivered;
    boolean read;

    /** A new outgoing message, not sent yet. */
    public LocalMessage(String sessionId, SessionTypeEnum sessionType, String content, MsgAttachment attachment) {
        this.sessionId = sessionId;
        this.sessionType = sessionType;
        this.content = content;
        this.attachment = attachment;
    }

    /** The receiver's copy of a sent message: same uuid, session seen from the receiver's side. */
    LocalMessage receivedCopy(String receiverSessionId) {
        LocalMessage in = new LocalMessage(receiverSessionId, sessionType, content, attachment);
        in.uuid = uuid;
        in.remoteExtension = remoteExtension;
        in.fromAccount = fromAccount;
        in.time = time;
        in.direct = MsgDirectionEnum.In;
        in.status = MsgStatusEnum.success;
        return in;
    }

    @Override
    public String getSessionId() {
        return sessionId;
    }

    @Override
    public String getUuid() {
        return uuid;
    }

    @Override
    public String getFromAccount() {
        return fromAccount;
    }

    @Override
    public MsgDirectionEnum getDirect() {
        return direct;
    }

    @Override
    public MsgStatusEnum getStatus() {
        return status;
    }

    @Override
    public AttachStatusEnum getAttachStatus() {
        return AttachStatusEnum.def;
    }

    @Override
    public MsgAttachment getAttachment() {
        return attachment;
    }

    @Override
    public Map<String, Object> getRemoteExtension() {
        return remoteExtension;
    }

    @Override
    public void setRemoteExtension(Map<String, Object> remoteExtension) {
        this.remoteExtension = remoteExtension;
    }

    @Override
    public String getContent() {
        return content;
    }
}
