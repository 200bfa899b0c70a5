// Stand-in for NetEase IM UIKit com.netease.nim.uikit.NimUIKit (the members the app calls). The stand-in UIKit
// keeps no data of its own between logins (its screens read the in-process IM service), so a logout has
// nothing to clear.
package com.netease.nim.uikit;

import android.content.Context;

import com.netease.nim.uikit.session.activity.P2PMessageActivity;
import com.netease.nim.uikit.session.activity.TeamMessageActivity;
import com.netease.nimlib.local.LocalIM;

public final class NimUIKit {

    private static Context context;

    private NimUIKit() {
    }

    /** Drops the UIKit's cached users and teams on logout; the stand-in caches none. */
    public static void clearCache() {
    }

    /** The application context, kept when a session screen is opened (the session screens are its only users). */
    public static Context getContext() {
        return context;
    }

    /** The account logged in to the IM service, or null. */
    public static String getAccount() {
        return LocalIM.get().account();
    }

    /** Opens the chat screen with one account. */
    public static void startP2PSession(Context from, String account) {
        context = from.getApplicationContext();
        P2PMessageActivity.start(from, account);
    }

    /** Opens the chat screen of a team. */
    public static void startTeamSession(Context from, String tid) {
        context = from.getApplicationContext();
        TeamMessageActivity.start(from, tid);
    }
}
