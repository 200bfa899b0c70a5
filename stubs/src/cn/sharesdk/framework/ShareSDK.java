// Stand-in for ShareSDK's cn.sharesdk.framework.ShareSDK. The platforms here need no set-up or tear-down,
// so starting and stopping the SDK do nothing.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
    public static void initSDK(Context context) {
    }

    public static void stopSDK(Context context) {
    }
}
