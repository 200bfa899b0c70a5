// Stand-in for NetEase IM SDK com.netease.nimlib.sdk.StatusCode (the states this in-process service reports).
package com.netease.nimlib.sdk;

public enum StatusCode {
    /** Not logged in, or logged out. */
    UNLOGIN,
    LOGINED,
    /** Kicked out by the server. */
    KICKOUT,
    /** The same account logged in on another client. */
    KICK_BY_OTHER_CLIENT,
    /** Login refused: wrong account or token. */
    PWD_ERROR;

    /** True for the states after which the client will not log in again by itself. */
    public boolean wontAutoLogin() {
        return this == KICKOUT || this == KICK_BY_OTHER_CLIENT || this == PWD_ERROR;
    }
}
