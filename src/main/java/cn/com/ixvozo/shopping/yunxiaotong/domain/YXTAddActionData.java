package cn.com.ixvozo.shopping.yunxiaotong.domain;

import java.util.List;

/**
 * A new activity as the publish screen sends it (Gson JSON, also kept as the draft). Title and Describe
 * are URL-encoded, Target is the chosen class ids joined by commas, times are "yyyy-MM-dd HH:mm".
 */
public class YXTAddActionData {

	private String UserId;
	private String Title;
	private String Describe;
	private int Range;
	private String StartTime;
	private String EndTime;
	private String Target;
	private List<String> Images;
	private boolean IsTop;
	private boolean AllowText;
	private boolean AllowImage;
	private boolean AllowAudio;

	public void setUserId(String userId) {
		UserId = userId;
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public String getDescribe() {
		return Describe;
	}

	public void setDescribe(String describe) {
		Describe = describe;
	}

	public void setRange(int range) {
		Range = range;
	}

	public String getStartTime() {
		return StartTime;
	}

	public void setStartTime(String startTime) {
		StartTime = startTime;
	}

	public String getEndTime() {
		return EndTime;
	}

	public void setEndTime(String endTime) {
		EndTime = endTime;
	}

	public String getTarget() {
		return Target;
	}

	public void setTarget(String target) {
		Target = target;
	}

	public void setImages(List<String> images) {
		Images = images;
	}

	public void setIsTop(boolean isTop) {
		IsTop = isTop;
	}

	public boolean isAllowText() {
		return AllowText;
	}

	public void setAllowText(boolean allowText) {
		AllowText = allowText;
	}

	public boolean isAllowImage() {
		return AllowImage;
	}

	public void setAllowImage(boolean allowImage) {
		AllowImage = allowImage;
	}

	public boolean isAllowAudio() {
		return AllowAudio;
	}

	public void setAllowAudio(boolean allowAudio) {
		AllowAudio = allowAudio;
	}
}
