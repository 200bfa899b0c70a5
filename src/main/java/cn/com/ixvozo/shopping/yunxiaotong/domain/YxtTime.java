/*
 * Pairs a myId value with a time string. MucMsgHistory stores one per user and sends its time with
 * history requests.
 */
package cn.com.ixvozo.shopping.yunxiaotong.domain;

public class YxtTime {
	public String myId;
	public String time;
	public String getMyId() {
		return myId;
	}
	public void setMyId(String myId) {
		this.myId = myId;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}

}
