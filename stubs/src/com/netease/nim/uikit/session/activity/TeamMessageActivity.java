// Stand-in for NetEase IM UIKit com.netease.nim.uikit.session.activity.TeamMessageActivity: the chat screen of
// a team. The three static fields are the app's own additions to the UIKit (it writes them before it opens a
// team chat).
package com.netease.nim.uikit.session.activity;

import android.content.Context;
import android.content.Intent;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

public class TeamMessageActivity extends BaseMessageActivity {

    public static Context mContext;
    public static String userId;
    public static String sessionId;

    public static void start(Context context, String tid) {
        Intent intent = new Intent(context, TeamMessageActivity.class);
        intent.putExtra("account", tid);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected SessionTypeEnum getSessionType() {
        return SessionTypeEnum.Team;
    }
}
