package cn.com.ixvozo.shopping.yunxiaotong.domain;

/**
 * A student's pick-up card: the photo URL and the pick-up time.
 */
public class YXTStudentPic {

	private String picture;
	private String time;

	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
