// Stand-in for NetEase IM UIKit com.netease.nim.uikit.LoginSyncDataStatusObserver (the members the app calls).
// The in-process IM service has its data at hand the moment an account logs in, so there is no
// after-login sync whose state this would track; reset() on logout has nothing to undo.
package com.netease.nim.uikit;

public final class LoginSyncDataStatusObserver {

    private static final LoginSyncDataStatusObserver INSTANCE = new LoginSyncDataStatusObserver();

    private LoginSyncDataStatusObserver() {
    }

    public static LoginSyncDataStatusObserver getInstance() {
        return INSTANCE;
    }

    /** Forgets the sync state of the account that logs out. */
    public void reset() {
    }
}
