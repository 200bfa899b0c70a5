package cn.com.ixvozo.shopping.yunxiaotong.domain;

/**
 * A class a new activity can be sent to; OnSelected is the user's choice on the scope screen.
 */
public class YXTActionScopeClassInfo {

	private String ClassId;
	private String ClassName;
	private boolean OnSelected;

	public String getClassId() {
		return ClassId;
	}

	public void setClassId(String classId) {
		ClassId = classId;
	}

	public String getClassName() {
		return ClassName;
	}

	public void setClassName(String className) {
		ClassName = className;
	}

	public boolean isOnSelected() {
		return OnSelected;
	}

	public void setOnSelected(boolean onSelected) {
		OnSelected = onSelected;
	}
}
