package cn.com.ixvozo.shopping.yunxiaotong.domain;

/**
 * One document of a student's growth records, as listed in its group.
 */
public class YXTFiles {

	private String documentid;
	private String title;

	public String getDocumentid() {
		return documentid;
	}

	public void setDocumentid(String documentid) {
		this.documentid = documentid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
