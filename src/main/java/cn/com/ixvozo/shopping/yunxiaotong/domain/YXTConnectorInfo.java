/*
 * Holds one contact's id, display name, phone number, head image and kind as plain fields. The
 * accessors only read and write them, with no checks, so any field may be null until it is set.
 */
package cn.com.ixvozo.shopping.yunxiaotong.domain;

/**
 * A contact inside a class group. type tells the kind of contact.
 */
public class YXTConnectorInfo {

	private String userId;
	private String name;
	private String mobile;
	private String headLogo;
	/**
	 * type is kept as free text; nothing here limits its values.
	 */
	private String type;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getHeadLogo() {
		return headLogo;
	}

	public void setHeadLogo(String headLogo) {
		this.headLogo = headLogo;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
