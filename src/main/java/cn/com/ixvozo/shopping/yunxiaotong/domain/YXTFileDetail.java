package cn.com.ixvozo.shopping.yunxiaotong.domain;

/**
 * The HTML content of one document of a student's growth records.
 */
public class YXTFileDetail {

	private String documentcontent;

	public String getDocumentcontent() {
		return documentcontent;
	}

	public void setDocumentcontent(String documentcontent) {
		this.documentcontent = documentcontent;
	}
}
