package cn.com.ixvozo.shopping.yunxiaotong.domain;

import java.util.ArrayList;
import java.util.List;

/**
 * One school activity as the activity list and detail screens show it. Title and Describe are
 * URL-encoded text; IsOpen is 0 not started, 1 running, 2 ended; Count is the number of participants;
 * AllowText/AllowImage/AllowAudio say which kinds of works a participant may hand in. Field names are the
 * JSON keys, since the screens pass it on as Gson JSON.
 */
public class YXTActionList {

	private int Id;
	private String UserId;
	private String UserName;
	private String Logo;
	private String Title;
	private String Describe;
	private String CreateDate;
	private String StartTime;
	private String EndTime;
	private List<String> Images = new ArrayList<String>();
	private boolean IsTop;
	private int IsOpen;
	private int Count;
	private boolean AllowText;
	private boolean AllowImage;
	private boolean AllowAudio;

	public int getId() {
		return Id;
	}

	public void setId(int id) {
		Id = id;
	}

	public String getUserId() {
		return UserId;
	}

	public void setUserId(String userId) {
		UserId = userId;
	}

	public String getUserName() {
		return UserName;
	}

	public void setUserName(String userName) {
		UserName = userName;
	}

	public String getLogo() {
		return Logo;
	}

	public void setLogo(String logo) {
		Logo = logo;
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

	public String getCreateDate() {
		return CreateDate;
	}

	public void setCreateDate(String createDate) {
		CreateDate = createDate;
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

	public List<String> getImages() {
		return Images;
	}

	public void setImages(List<String> images) {
		Images = images;
	}

	public boolean isIsTop() {
		return IsTop;
	}

	public void setIsTop(boolean isTop) {
		IsTop = isTop;
	}

	public int getIsOpen() {
		return IsOpen;
	}

	public void setIsOpen(int isOpen) {
		IsOpen = isOpen;
	}

	public int getCount() {
		return Count;
	}

	public void setCount(int count) {
		Count = count;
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
