package cn.com.ixvozo.shopping.yunxiaotong.domain;

import java.util.List;

/**
 * A vote as the detail screen shows it. isMultiple 0 is single choice; voteType is TEXT or IMAGE;
 * role 1 means the user has voted, 2 that the user only sees the results; times are
 * "yyyy-MM-dd HH:mm:ss"; name and logo are the originator's.
 */
public class YXTUploadVoteDetail {

	private int id;
	private String title;
	private String detail;
	private String voteType;
	private int isMultiple;
	private int role;
	private String startTime;
	private String endTime;
	private String name;
	private String logo;
	private List<YXTVoteItem> itemList;
	private List<YXTVoteUserInfo> participant;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public String getVoteType() {
		return voteType;
	}

	public void setVoteType(String voteType) {
		this.voteType = voteType;
	}

	public int getIsMultiple() {
		return isMultiple;
	}

	public void setIsMultiple(int isMultiple) {
		this.isMultiple = isMultiple;
	}

	public int getRole() {
		return role;
	}

	public void setRole(int role) {
		this.role = role;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public List<YXTVoteItem> getItemList() {
		return itemList;
	}

	public void setItemList(List<YXTVoteItem> itemList) {
		this.itemList = itemList;
	}

	public List<YXTVoteUserInfo> getParticipant() {
		return participant;
	}

	public void setParticipant(List<YXTVoteUserInfo> participant) {
		this.participant = participant;
	}
}
