package cn.com.ixvozo.shopping.yunxiaotong.domain;

/**
 * Temporary OSS credentials from GetStsToken. isOss 1 means files are read through OSS,
 * 0 means from the school host's own URLs.
 */
public class YxtStsToken {

	public String accessKeyId;
	public String accessKeySecret;
	public String securityToken;
	public String expiration;
	private int isOss;

	public int getIsOss() {
		return isOss;
	}

	public void setIsOss(int isOss) {
		this.isOss = isOss;
	}
}
