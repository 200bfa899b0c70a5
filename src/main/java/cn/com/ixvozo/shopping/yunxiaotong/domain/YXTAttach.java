package cn.com.ixvozo.shopping.yunxiaotong.domain;

/**
 * One attachment of a class circle post: the stored file name, its type (IMAGE, AUDIO, VIDEO)
 * and, for audio, the length in seconds kept as text.
 */
public class YXTAttach {

	private String fileName;
	private String type;
	private String size;

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}
}
