// Stand-in for NetEase IM SDK com.netease.nimlib.sdk.auth.AuthService (the called members only).
package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.sdk.AbortableFuture;

public interface AuthService {

    /** Logs the account in; succeeds for a non-empty account and token. */
    AbortableFuture<LoginInfo> login(LoginInfo info);

    void logout();
}
