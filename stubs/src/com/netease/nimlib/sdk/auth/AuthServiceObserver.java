// Stand-in for NetEase IM SDK com.netease.nimlib.sdk.auth.AuthServiceObserver.
package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;

public interface AuthServiceObserver {

    /** Registers (register true) or removes an observer of login-state changes. */
    void observeOnlineStatus(Observer<StatusCode> observer, boolean register);
}
