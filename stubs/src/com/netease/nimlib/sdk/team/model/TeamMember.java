// Stand-in for NetEase IM SDK com.netease.nimlib.sdk.team.model.TeamMember (the called getters).
package com.netease.nimlib.sdk.team.model;

public interface TeamMember {

    /** The team id. */
    String getTid();

    String getAccount();
}
