package cn.com.ixvozo.shopping.yunxiaotong.domain;

/**
 * One entry of a replay's document list: the title of a document's first page and the replay time
 * (ms) it appears at. The replay screen fills the fields directly.
 */
public class YXTVod {

	public String docTitle;
	public int timeStamp;

	public String getDocTitle() {
		return docTitle;
	}

	public int getTimeStamp() {
		return timeStamp;
	}
}
