// Stand-in for NetEase IM UIKit com.netease.nim.uikit.NimUIKit (the members the app calls). The stand-in UIKit
// keeps no data of its own between logins (its screens read the in-process IM service), so a logout has
// nothing to clear.
package com.netease.nim.uikit;

import android.content.Context;

import com.netease.nim.uikit.session.activity.P2PMessageActivity;
import com.netease.nim.uikit.session.activity.TeamMessageActivity;
import com.netease.nim.uikit.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.session.viewholder.MsgViewHolderText;
import com.netease.nimlib.local.LocalIM;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

import java.util.HashMap;
import java.util.Map;

public final class NimUIKit {

    private static Context context;
    private static final Map<Class<? extends MsgAttachment>, Class<? extends MsgViewHolderBase>> holders = new HashMap<>();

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

    /** Draws the messages whose attachment is of this class with this view holder. */
    public static void registerMsgItemViewHolder(Class<? extends MsgAttachment> attachment,
                                                 Class<? extends MsgViewHolderBase> holder) {
        holders.put(attachment, holder);
    }

    /** The view holder registered for the message's attachment; text for a message without one. */
    public static Class<? extends MsgViewHolderBase> viewHolderFor(MsgAttachment attachment) {
        Class<? extends MsgViewHolderBase> holder = attachment == null ? null : holders.get(attachment.getClass());
        return holder == null ? MsgViewHolderText.class : holder;
    }
}
