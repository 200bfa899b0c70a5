/*
 * Carries one chat message between storage and the screens as a bag of string fields, all public,
 * so code may read or write them directly or through the accessors. Because the class is
 * Serializable, a whole message can be passed wherever Java serialization is used, such as an
 * Intent extra or a Bundle. Nothing is validated, so any field stays null until something sets it.
 */
package cn.com.ixvozo.shopping.yunxiaotong.domain;

import java.io.Serializable;

/**
 * One chat message as stored and shown. Fields are public; the setters and getters are
 * the ones the screens call. from is "IN" or "OUT"; status "unread", "false", ...
 */
public class YxtMessage implements Serializable {

	/**
	 * Fixed at 1 so serialized messages stay readable while the fields stay compatible; changing
	 * it makes messages serialized earlier fail to load with an InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	public String myname;
	public String userid;
	public String userName;
	public String nickname;
	public String msg;
	public String date;
	public String from;
	public String type;
	public String top;
	public String tip;
	public String headlogo;
	public String status;
	public String messageId;
	public String chatItemState;
	public String disturb;
	public String memberjid;
	public String activityId;
	/**
	 * activityId and body have no accessors, so they are reached only as public fields.
	 */
	public String body;

	public void setMyname(String myname) {
		this.myname = myname;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTop() {
		return top;
	}

	public void setTop(String top) {
		this.top = top;
	}

	public void setTip(String tip) {
		this.tip = tip;
	}

	public String getHeadlogo() {
		return headlogo;
	}

	public void setHeadlogo(String headlogo) {
		this.headlogo = headlogo;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	/**
	 * Despite the is-prefix, this returns the stored text rather than a boolean, so callers
	 * compare strings.
	 */
	public String isChatItemState() {
		return chatItemState;
	}

	public String getDisturb() {
		return disturb;
	}

	public void setDisturb(String disturb) {
		this.disturb = disturb;
	}

	public String getMemberjid() {
		return memberjid;
	}
}
