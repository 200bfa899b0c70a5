package cn.com.ixvozo.shopping.yunxiaotong.domain;

/**
 * One group of a student's growth records: the group name and its documents as a JSON array text.
 */
public class YXTFileCate {

	private String codename;
	private String documentlist;

	public String getCodename() {
		return codename;
	}

	public void setCodename(String codename) {
		this.codename = codename;
	}

	public String getDocumentlist() {
		return documentlist;
	}

	public void setDocumentlist(String documentlist) {
		this.documentlist = documentlist;
	}
}
