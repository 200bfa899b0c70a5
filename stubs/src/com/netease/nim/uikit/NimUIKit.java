// Stand-in for NetEase IM UIKit com.netease.nim.uikit.NimUIKit (the members the app calls). The stand-in UIKit
// keeps no data of its own between logins (its screens read the in-process IM service), so a logout has
// nothing to clear.
package com.netease.nim.uikit;

public final class NimUIKit {

    private NimUIKit() {
    }

    /** Drops the UIKit's cached users and teams on logout; the stand-in caches none. */
    public static void clearCache() {
    }
}
