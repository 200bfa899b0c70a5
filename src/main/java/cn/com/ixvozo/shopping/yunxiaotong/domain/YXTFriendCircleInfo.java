/*
 * Models one class circle post as the feed shows it: author, content and time, like state and
 * counts, attachments and comments. The three like fields are stored separately and nothing here
 * keeps them in step, so changing isFavor updates neither favorCount nor favorUser.
 */
package cn.com.ixvozo.shopping.yunxiaotong.domain;

import java.util.List;

/**
 * A class circle post with its likes (isFavor 1 when the current user likes it; favorUser is the
 * comma-separated names of the likers), attachments and comments.
 */
public class YXTFriendCircleInfo {

	private int id;
	private String userId;
	private String userName;
	private String logo;
	private String content;
	private String createTime;
	private int isFavor;
	/**
	 * favorUser is a single string; splitting it into names on commas is left to callers.
	 */
	private String favorUser;
	/**
	 * favorCount is stored on its own and is not derived from favorUser; for example, three names
	 * in favorUser do not set it to 3.
	 */
	private int favorCount;
	/**
	 * attachList and commentList are returned as stored, so a caller that adds a comment to the
	 * returned list changes this post.
	 */
	private List<YXTAttach> attachList;
	private List<YXTComment> commentList;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public int getIsFavor() {
		return isFavor;
	}

	public void setIsFavor(int isFavor) {
		this.isFavor = isFavor;
	}

	public String getFavorUser() {
		return favorUser;
	}

	public void setFavorUser(String favorUser) {
		this.favorUser = favorUser;
	}

	public int getFavorCount() {
		return favorCount;
	}

	public void setFavorCount(int favorCount) {
		this.favorCount = favorCount;
	}

	public List<YXTAttach> getAttachList() {
		return attachList;
	}

	public void setAttachList(List<YXTAttach> attachList) {
		this.attachList = attachList;
	}

	public List<YXTComment> getCommentList() {
		return commentList;
	}

	public void setCommentList(List<YXTComment> commentList) {
		this.commentList = commentList;
	}
}
