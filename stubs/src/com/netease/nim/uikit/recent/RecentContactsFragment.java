// Stand-in for NetEase IM UIKit com.netease.nim.uikit.recent.RecentContactsFragment: only the static field the
// app writes (its own addition to the UIKit: whether a chat was opened from the recent-contacts list).
package com.netease.nim.uikit.recent;

public class RecentContactsFragment {

    public static boolean isListItem;
}
