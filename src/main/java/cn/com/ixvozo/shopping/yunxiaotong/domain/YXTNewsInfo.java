/*
 * Carries one banner item as a plain bean; each getter hands back exactly what its setter stored,
 * and every field is a String left null until set.
 */
package cn.com.ixvozo.shopping.yunxiaotong.domain;

/**
 * A banner item on the course tab.
 */
public class YXTNewsInfo {

	/**
	 * articleId is text, so ids compare with equals and not by numeric value; "07" and "7" are
	 * different ids.
	 */
	private String articleId;
	private String fullTitle;
	private String simpleTitle;
	private String imgTitle;
	private String titleCss;

	public String getArticleId() {
		return articleId;
	}

	public void setArticleId(String articleId) {
		this.articleId = articleId;
	}

	public String getFullTitle() {
		return fullTitle;
	}

	public void setFullTitle(String fullTitle) {
		this.fullTitle = fullTitle;
	}

	public String getSimpleTitle() {
		return simpleTitle;
	}

	public void setSimpleTitle(String simpleTitle) {
		this.simpleTitle = simpleTitle;
	}

	public String getImgTitle() {
		return imgTitle;
	}

	public void setImgTitle(String imgTitle) {
		this.imgTitle = imgTitle;
	}

	public String getTitleCss() {
		return titleCss;
	}

	public void setTitleCss(String titleCss) {
		this.titleCss = titleCss;
	}
}
