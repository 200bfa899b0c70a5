package cn.com.ixvozo.shopping.yunxiaotong.domain;

/**
 * One option of a vote: its title (the text, or the image name of an image vote) and its vote count.
 */
public class YXTVoteItem {

	private int ID;
	private String title;
	private int count;

	public int getID() {
		return ID;
	}

	public void setID(int ID) {
		this.ID = ID;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
