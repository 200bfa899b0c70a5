/*
 * Holds one article as a plain bean: each getter returns the value its setter last stored, with no
 * checks or conversion.
 */
package cn.com.ixvozo.shopping.yunxiaotong.domain;

/**
 * One article. type 0: articlecontent is HTML; type 1: articlecontent is a URL.
 */
public class YXTNewsDetail {

	/**
	 * type is 0 until set, so a fresh object reads as an HTML article.
	 */
	private int type;
	private String fulltitle;
	private String articlecontent;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getFulltitle() {
		return fulltitle;
	}

	public void setFulltitle(String fulltitle) {
		this.fulltitle = fulltitle;
	}

	public String getArticlecontent() {
		return articlecontent;
	}

	public void setArticlecontent(String articlecontent) {
		this.articlecontent = articlecontent;
	}
}
