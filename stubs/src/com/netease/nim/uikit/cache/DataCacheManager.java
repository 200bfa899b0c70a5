// Stand-in for NetEase IM UIKit com.netease.nim.uikit.cache.DataCacheManager (the members the app calls).
// The UIKit builds its user and team caches after login; the stand-in reads the in-process IM service
// directly, so there is nothing to build ahead.
package com.netease.nim.uikit.cache;

public final class DataCacheManager {

    private DataCacheManager() {
    }

    /** Fills the UIKit caches for the account just logged in. */
    public static void buildDataCacheAsync() {
    }
}
