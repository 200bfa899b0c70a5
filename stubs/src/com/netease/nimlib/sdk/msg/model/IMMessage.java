// Stand-in for NetEase IM SDK com.netease.nimlib.sdk.msg.model.IMMessage (the called getters).
package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;

import java.io.Serializable;
import java.util.Map;

public interface IMMessage extends Serializable {

    /** The other side: the peer account for P2P, the team id for Team. */
    String getSessionId();

    String getUuid();

    /** The sending account. */
    String getFromAccount();

    /** The text of a text message; for a custom message, the text sent along with the attachment. */
    String getContent();

    MsgDirectionEnum getDirect();

    MsgStatusEnum getStatus();

    AttachStatusEnum getAttachStatus();

    MsgAttachment getAttachment();

    /** Extension fields the sender attached, or null. */
    Map<String, Object> getRemoteExtension();

    /** Sets the extension fields sent along with the message. */
    void setRemoteExtension(Map<String, Object> remoteExtension);
}
