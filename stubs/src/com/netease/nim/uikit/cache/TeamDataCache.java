// Stand-in for NetEase IM UIKit com.netease.nim.uikit.cache.TeamDataCache (the members the app calls). The
// in-process IM service keeps no team rosters, so a team's members are the accounts that took part in its
// session (sent to it), and the logged-in account; nobody has a team nickname, so names are the accounts.
package com.netease.nim.uikit.cache;

import com.netease.nimlib.local.LocalIM;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.team.model.TeamMember;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class TeamDataCache {

    private static final TeamDataCache INSTANCE = new TeamDataCache();

    public static TeamDataCache getInstance() {
        return INSTANCE;
    }

    /** Answers with the team's members; fails when nobody is logged in. */
    public void fetchTeamMemberList(final String tid, SimpleCallback<List<TeamMember>> callback) {
        String me = LocalIM.get().account();
        if (me == null) {
            callback.onResult(false, null);
            return;
        }
        Set<String> accounts = new LinkedHashSet<>();
        accounts.add(me);
        for (IMMessage m : LocalIM.get().sessionMessages(tid, SessionTypeEnum.Team)) {
            accounts.add(m.getFromAccount());
        }
        List<TeamMember> members = new ArrayList<>();
        for (final String account : accounts) {
            members.add(new TeamMember() {
                @Override
                public String getTid() {
                    return tid;
                }

                @Override
                public String getAccount() {
                    return account;
                }
            });
        }
        callback.onResult(true, members);
    }

    /** The member's name in the team: its team nickname when it has one (none are kept here), else the account. */
    public String getTeamMemberDisplayName(String tid, String account) {
        return account;
    }
}
