// Stand-in for NetEase IM SDK com.netease.nimlib.sdk.msg.constant.MsgStatusEnum (the states used here).
package com.netease.nimlib.sdk.msg.constant;

public enum MsgStatusEnum {
    /** Built, not sent yet. */
    sending,
    success,
    /** Sending failed (not logged in). */
    fail
}
