package cn.com.ixvozo.shopping.yunxiaotong.domain;

/**
 * A shared link in a chat message of type WEB: the page's logo, title and url.
 */
public class YxtMessageInfo {

	private String logo;
	private String title;
	private String url;

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
