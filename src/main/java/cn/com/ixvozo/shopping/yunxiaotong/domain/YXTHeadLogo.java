/*
 * Plain data holder for a myId value with a user's jid, name, memo name and head logo. The fields
 * are public, so the getters and setters are only one way in, and they store and return values
 * unchanged with no checks.
 */
package cn.com.ixvozo.shopping.yunxiaotong.domain;

public class YXTHeadLogo {
	public String myId;
	public String userJid;
	public String userName;
	public String headLogo;
	public String memoName;
	public String getMemoName() {
		return memoName;
	}

	public void setMemoName(String memoName) {
		this.memoName = memoName;
	}

	public String getMyId() {
		return myId;
	}

	public void setMyId(String myId) {
		this.myId = myId;
	}

	public String getUserJid() {
		return userJid;
	}

	public void setUserJid(String userJid) {
		this.userJid = userJid;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getHeadLogo() {
		return headLogo;
	}

	public void setHeadLogo(String headLogo) {
		this.headLogo = headLogo;
	}

}
