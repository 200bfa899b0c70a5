/*
 * Declares the callback that reports an @-mentioned member's nickname and account.
 */
package com.netease.nim.uikit.session.actions;

public interface SessionAvaterAtListener {
    // 回调函数，回调 @ 的人的昵称和 ID
    void onAvaterAtAdd(String nick, String identifier);
}
