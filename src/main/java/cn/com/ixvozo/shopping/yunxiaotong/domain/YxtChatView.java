package cn.com.ixvozo.shopping.yunxiaotong.domain;

/**
 * One row of the conversation list: the last message of a chat and its top/disturb flags.
 */
public class YxtChatView {

	public String myname;
	public String userid;
	public String userName;
	public String nickName;
	public String msg;
	public String date;
	public String type;
	public String top;
	public String headlogo;
	public String chatItemState;
	public String disturb;
	public String activityId;
	public String body;

	public void setMyname(String myname) {
		this.myname = myname;
	}

	public String getUserName() {
		return userName;
	}

	public String getTop() {
		return top;
	}

	public String isChatItemState() {
		return chatItemState;
	}

	public void setChatItemState(String chatItemState) {
		this.chatItemState = chatItemState;
	}

	public String getDisturb() {
		return disturb;
	}
}
