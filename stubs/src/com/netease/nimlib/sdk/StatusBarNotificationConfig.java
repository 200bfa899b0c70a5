// Stand-in for NetEase IM SDK com.netease.nimlib.sdk.StatusBarNotificationConfig. The code only passes it around
// as a value (from preferences to NIMClient.updateStatusBarNotificationConfig), so it has no members yet.
package com.netease.nimlib.sdk;

import java.io.Serializable;

public class StatusBarNotificationConfig implements Serializable {
}
