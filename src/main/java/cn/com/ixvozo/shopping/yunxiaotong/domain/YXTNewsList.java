/*
 * Holds one news row of a home tab as a plain bean of five Strings and one int; getters return
 * what the setters stored, without checks.
 */
package cn.com.ixvozo.shopping.yunxiaotong.domain;

/**
 * One news row of a home tab. istop 1 puts it in the banner.
 */
public class YXTNewsList {

	private String articleid;
	private String fulltitle;
	private String simpletitle;
	private String imgtitle;
	private String summary;
	/**
	 * istop is 0 until set, so a fresh row is not marked for the banner; only the value 1 has a
	 * meaning given here, and no value is rejected.
	 */
	private int istop;

	public String getArticleid() {
		return articleid;
	}

	public void setArticleid(String articleid) {
		this.articleid = articleid;
	}

	public String getFulltitle() {
		return fulltitle;
	}

	public void setFulltitle(String fulltitle) {
		this.fulltitle = fulltitle;
	}

	public String getSimpletitle() {
		return simpletitle;
	}

	public void setSimpletitle(String simpletitle) {
		this.simpletitle = simpletitle;
	}

	public String getImgtitle() {
		return imgtitle;
	}

	public void setImgtitle(String imgtitle) {
		this.imgtitle = imgtitle;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public int getIstop() {
		return istop;
	}

	public void setIstop(int istop) {
		this.istop = istop;
	}
}
