package cn.com.ixvozo.shopping.yunxiaotong.domain;

/**
 * One attachment of an activity reply: the uploaded file name, its type (IMAGE, AUDIO, VIDEO), its
 * place among the attachments and, for audio, the length in seconds kept as text.
 */
public class YXTActionReplyAttach {

	private String FileName;
	private String Type;
	private int OrderIndex;
	private String Size;

	public String getFileName() {
		return FileName;
	}

	public void setFileName(String fileName) {
		FileName = fileName;
	}

	public String getType() {
		return Type;
	}

	public void setType(String type) {
		Type = type;
	}

	public void setOrderIndex(int orderIndex) {
		OrderIndex = orderIndex;
	}

	public String getSize() {
		return Size;
	}

	public void setSize(String size) {
		Size = size;
	}
}
