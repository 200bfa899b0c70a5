package cn.com.ixvozo.shopping.yunxiaotong.domain;

/**
 * A group chat message kept by the server while the user was away.
 * nickName is the sender's jid, sender the sender's mobile, body text or a JSON YxtMucMsgBody.
 */
public class YxtMucMsgHistory {

	private String packetID;
	private String sender;
	private String nickName;
	private String body;
	private String createDate;

	public String getPacketID() {
		return packetID;
	}

	public void setPacketID(String packetID) {
		this.packetID = packetID;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}
}
