// Stand-in for the Gensee SDK's com.gensee.entity.InitParam: what a live class or replay is opened with (site domain,
// room/replay number or id, password, viewer). VodSite and Player read the domain, number, id and nickname back.
package com.gensee.entity;

import com.gensee.common.ServiceType;

public class InitParam {
    private String domain;
    private String number;
    private String liveId;
    private String loginAccount;
    private String loginPwd;
    private String nickName;
    private String vodPwd;
    private String joinPwd;
    private ServiceType serviceType;
    private String k;
    private long userId;

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getLiveId() {
        return liveId;
    }

    public void setLiveId(String liveId) {
        this.liveId = liveId;
    }

    public void setLoginAccount(String loginAccount) {
        this.loginAccount = loginAccount;
    }

    public void setLoginPwd(String loginPwd) {
        this.loginPwd = loginPwd;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setJoinPwd(String joinPwd) {
        this.joinPwd = joinPwd;
    }

    public void setVodPwd(String vodPwd) {
        this.vodPwd = vodPwd;
    }

    public void setServiceType(ServiceType serviceType) {
        this.serviceType = serviceType;
    }

    public void setK(String k) {
        this.k = k;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }
}
