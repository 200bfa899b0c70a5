// Stand-in for NetEase IM SDK com.netease.nimlib.sdk.msg.attachment.MsgAttachment.
package com.netease.nimlib.sdk.msg.attachment;

import java.io.Serializable;

public interface MsgAttachment extends Serializable {

    /** The attachment as JSON; send is true when it is built for sending. */
    String toJson(boolean send);
}
