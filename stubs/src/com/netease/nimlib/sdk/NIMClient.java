// Stand-in for NetEase IM SDK com.netease.nimlib.sdk.NIMClient: hands out the in-process IM service
// (com.netease.nimlib.local.LocalIM) for each service interface the app asks for.
package com.netease.nimlib.sdk;

import com.netease.nimlib.local.LocalIM;

public class NIMClient {

    private static boolean notificationOn = true;
    private static StatusBarNotificationConfig notificationConfig;

    /** The service object for MsgService, MsgServiceObserve, AuthService or AuthServiceObserver. */
    public static <T> T getService(Class<T> clazz) {
        return clazz.cast(LocalIM.get());
    }

    /** Turns status-bar notification of new messages on or off. */
    public static void toggleNotification(boolean on) {
        notificationOn = on;
    }

    public static void updateStatusBarNotificationConfig(StatusBarNotificationConfig config) {
        notificationConfig = config;
    }
}
