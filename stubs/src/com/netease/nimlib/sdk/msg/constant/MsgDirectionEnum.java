// Stand-in for NetEase IM SDK com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum.
package com.netease.nimlib.sdk.msg.constant;

public enum MsgDirectionEnum {
    /** Sent by this account. */
    Out,
    /** Received by this account. */
    In
}
