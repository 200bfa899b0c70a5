/*
 * A plain holder for one reply, with a getter and setter for each field. AttachList and
 * CommentList start as empty lists, so they read as non-null until a setter puts null in.
 */
package cn.com.ixvozo.shopping.yunxiaotong.domain;

import java.util.ArrayList;
import java.util.List;

/**
 * One reply (a handed-in work) to an activity: its URL-encoded text, attachments, likes (IsFavor 1 when
 * the current user likes it, FavorUser the likers' names joined by commas) and comments.
 */
public class YXTActionDetail {

	private int Id;
	private String UserId;
	private String UserName;
	private String Logo;
	private String CreateTime;
	private String Content;
	/**
	 * Starts empty rather than null. setAttachList stores the given list object itself, so later
	 * changes to that list show through here.
	 */
	private List<YXTActionReplyAttach> AttachList = new ArrayList<YXTActionReplyAttach>();
	private int IsFavor;
	/**
	 * A plain count with no tie to FavorUser or IsFavor here; whoever sets one of them keeps the
	 * others matching.
	 */
	private int FavorCount;
	private String FavorUser;
	/**
	 * Starts empty rather than null. setCommentList stores the given list object itself.
	 */
	private List<YXTActionComment> CommentList = new ArrayList<YXTActionComment>();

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

	public String getCreateTime() {
		return CreateTime;
	}

	public void setCreateTime(String createTime) {
		CreateTime = createTime;
	}

	public String getContent() {
		return Content;
	}

	public void setContent(String content) {
		Content = content;
	}

	public List<YXTActionReplyAttach> getAttachList() {
		return AttachList;
	}

	public void setAttachList(List<YXTActionReplyAttach> attachList) {
		AttachList = attachList;
	}

	public int getIsFavor() {
		return IsFavor;
	}

	public void setIsFavor(int isFavor) {
		IsFavor = isFavor;
	}

	public int getFavorCount() {
		return FavorCount;
	}

	public void setFavorCount(int favorCount) {
		FavorCount = favorCount;
	}

	public String getFavorUser() {
		return FavorUser;
	}

	public void setFavorUser(String favorUser) {
		FavorUser = favorUser;
	}

	public List<YXTActionComment> getCommentList() {
		return CommentList;
	}

	public void setCommentList(List<YXTActionComment> commentList) {
		CommentList = commentList;
	}
}
