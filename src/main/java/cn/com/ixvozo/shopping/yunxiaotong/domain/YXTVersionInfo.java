package cn.com.ixvozo.shopping.yunxiaotong.domain;

/**
 * The newest app version and where to download it.
 */
public class YXTVersionInfo {

	private String version;
	private String url;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
