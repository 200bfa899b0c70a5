// Stand-in for NetEase IM UIKit com.netease.nim.uikit.cache.TeamDataCache (the members the app calls): a team's
// members are its roster in the in-process IM service; nobody has a team nickname, so names are the accounts' names.
package com.netease.nim.uikit.cache;

import com.netease.nimlib.local.LocalIM;
import com.netease.nimlib.sdk.team.model.TeamMember;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class TeamDataCache {

    private static final TeamDataCache INSTANCE = new TeamDataCache();

    public static TeamDataCache getInstance() {
        return INSTANCE;
    }

    /** Answers with the team's members; fails when nobody is logged in or the account is not a member. */
    public void fetchTeamMemberList(final String tid, SimpleCallback<List<TeamMember>> callback) {
        Set<String> accounts = LocalIM.get().teamMembers(tid);
        if (!accounts.contains(LocalIM.get().account())) {
            callback.onResult(false, null);
            return;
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

    /** The member's name in the team: its team nickname when it has one (none are kept here), else its name. */
    public String getTeamMemberDisplayName(String tid, String account) {
        return LocalIM.get().name(account);
    }
}
