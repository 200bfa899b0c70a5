package cn.com.ixvozo.shopping.yunxiaotong.domain;

/**
 * A class chat room, parsed from one entry of YxtUser.getRoomIds().
 */
public class YXTRoomInfo {

	private String roomId;
	private String roomName;

	public String getRoomId() {
		return roomId;
	}

	public void setRoomId(String roomId) {
		this.roomId = roomId;
	}

	public String getRoomName() {
		return roomName;
	}

	public void setRoomName(String roomName) {
		this.roomName = roomName;
	}
}
