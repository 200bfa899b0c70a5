package cn.com.ixvozo.shopping.yunxiaotong.domain;

import java.io.Serializable;

/**
 * One item of a school's content by type code: a header picture, an announcement, a teacher's or a
 * student's showcase picture. Serializable, as the announcements are passed whole in an intent.
 */
public class YXTNoticeList implements Serializable {

	private static final long serialVersionUID = 1L;

	private String articleid;
	private String fulltitle;
	private String simpletitle;
	private String imgtitle;
	private String createdate;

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

	public String getCreatedate() {
		return createdate;
	}

	public void setCreatedate(String createdate) {
		this.createdate = createdate;
	}
}
