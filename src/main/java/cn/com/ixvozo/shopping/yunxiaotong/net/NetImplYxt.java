/*
 * Builds signed JSON request bodies for the school-service endpoints and sends HTTP requests
 * through one shared xUtils HttpUtils client. Most methods put named fields into a HashMap. They
 * add a "Key" entry that is the MD5 of the same values joined in a fixed order with the class salt
 * appended. The map goes through StringUtil.hashMapToJson and the string is returned unsent.
 * Callers then pass that string to doPost(url, postStr, callback), doUpload or doUploadFiles,
 * which send it as the form field "arg". getInstance creates the shared client, so it must run
 * before any sending method, while the builders only read the static salt.
 */
package cn.com.ixvozo.shopping.yunxiaotong.net;

import android.content.Context;

import cn.com.ixvozo.library.utils.StringUtil;
import cn.com.ixvozo.library.utils.ToolUtil;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTCostOrder;
import cn.com.ixvozo.shopping.yunxiaotong.util.GlobalDatasYxt;
import cn.com.ixvozo.shopping.yunxiaotong.util.MD5Util;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.entity.StringEntity;

/**
 * Singleton holding the request builders and the transport methods; the only instance state is the
 * shared static client and salt.
 */
public class NetImplYxt {
	/**
	 * Created eagerly at class load, so getInstance returns this same object on every call; only
	 * the HTTP client is built lazily.
	 */
	private static NetImplYxt netImpl = new NetImplYxt();
	/**
	 * Stays null until the first getInstance call, and doPost, doUpload, doUploadFiles and
	 * doDownload dereference it directly. volatile lets a thread that skips the lock in
	 * getInstance see a fully built client.
	 */
	private static volatile HttpUtils http;
	// 云校通专用
	private static String salt = "YOUR_SALT_HERE";

	/**
	 * Private so every caller goes through getInstance, which is the only place the client is set
	 * up.
	 */
	private NetImplYxt() {
	}

	/**
	 * Double-checked lazy creation of the client, then returns the eager singleton. 10000 goes to
	 * the HttpUtils constructor as its timeout in milliseconds.
	 */
	public static NetImplYxt getInstance() {
		// The unlocked check keeps later calls from taking the class lock once the client exists.
		if (http == null) {
			synchronized (NetImplYxt.class) {
				// Rechecked under the lock so two threads that both saw null do not each build a
				// client.
				if (http == null) {
					http = new HttpUtils(10000);
				}
			}
		}
		return netImpl;
	}

	/**
	 * 检测版本升级
	 * 
	 * @param device
	 *            设备号
	 * */
	public String requestUpdateVersion(String device) {
		// The request body has two entries: Device, and a Key computed below from the same value.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("Device", device);
		// The signature is MD5(device + salt); for device "A1" the hashed text is "A1" followed by
		// the salt. The server can recompute it only if the same order and salt are used.
		map.put("Key", MD5Util.MD5(device + salt));
		// The Key is computed from a fixed concatenation order, so it does not depend on the order
		// HashMap hands entries to the serializer.
		String jason = StringUtil.hashMapToJson(map);
		return jason;
	}

	/**
	 * 获取站点信息
	 * 
	 * @param deviceId
	 *            设备号
	 * */
	public String requestGetStation(String deviceId) {
		// Same shape as requestUpdateVersion, but the field is named DeviceId; the hash input is
		// still the id followed by the salt.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("DeviceId", deviceId);
		map.put("Key", MD5Util.MD5(deviceId + salt));
		String jason = StringUtil.hashMapToJson(map);
		return jason;
	}

	/**
	 * 检查版本更新
	 * 
	 * @param callback
	 * 
	 * */
	public void requestVersionUpdate(RequestCallBack<String> callback) {
		// Sends the literal body "0001|Android" as raw text, not through a builder, so no Key is
		// attached.
		doPost("0001|Android", callback);
	}

	/**
	 * 将请求参数放入请求体进行POST请求 ,返回String
	 * 
	 * */
	public void doPost(String postStr, RequestCallBack<String> callback) {
		try {
			RequestParams params = new RequestParams();
			// The explicit UTF-8 charset is what can throw UnsupportedEncodingException; the body
			// text itself is sent unchanged.
			StringEntity entity = new StringEntity(postStr, "UTF-8");
			params.setBodyEntity(entity);

			// The target URL is always ConstantYXT.UPDATE_VERSION whatever postStr holds, so this
			// overload serves only that endpoint.
			http.send(HttpRequest.HttpMethod.POST,
					ConstantYXT.UPDATE_VERSION, params, callback);
		} catch (UnsupportedEncodingException e) {
			// If the entity cannot be built, nothing is sent and the callback is never invoked;
			// only a log line records it.
			LogUtils.e("UnsupportedEncodingException " + e.toString());
		}
	}

	/**
	 * 共同请求数据
	 * 
	 * @param context
	 * 
	 * @param number
	 *            ：该手机号
	 * @return ： 格式"号码|imei|签名|"
	 */
	public static String getCommonParams(Context context, String number) {
		// Reads the IMEI stored under "cache_imei" in the app cache; an earlier step must have
		// stored it for the string to carry a real device id.
		String imei = GlobalDatasYxt.getCache(context)
				.getAsString("cache_imei");

		// Joins number, IMEI and an MD5 signature with pipes and ends with a trailing pipe: number
		// "138", imei "X" gives "138|X|<md5 of 138X plus salt>|". It uses ToolUtil.MD5 and its own
		// salt literal, not MD5Util and the class salt.
		return number + "|" + imei + "|"
				+ ToolUtil.MD5(number + imei + "YOUR_COMMON_SALT") + "|";
	}

	/**
	 * 将请求参数作为表单参数进行POST请求，返回String
	 * 
	 * @param url
	 *            ：URL
	 * @param postStr
	 *            ：String参数
	 * @param callback
	 *            ：回调
	 */
	public void doPost(String url, String postStr,
			RequestCallBack<String> callback) {
		// Sends postStr as form field "arg" to the given URL, the usual path for the JSON strings
		// built by the methods below.
		RequestParams params = new RequestParams();
		params.addBodyParameter("arg", postStr);
		// Asynchronous: results arrive through callback on the library's schedule, and this method
		// returns at once.
		http.send(HttpRequest.HttpMethod.POST, url, params, callback);
	}

	/**
	 * 上传单个文件，返回String
	 * 
	 * @param url
	 *            ：URL
	 * @param postStr
	 *            ：String参数
	 * @param file
	 *            ：要上传的文件
	 * @param callback
	 *            ：回调
	 */
	public void doUpload(String url, String postStr, File file,
			RequestCallBack<String> callback) {
		// The File part makes this a multipart request. The text payload still travels as "arg"
		// beside a single part named "file".
		RequestParams params = new RequestParams();
		params.addBodyParameter("arg", postStr);
		params.addBodyParameter("file", file);
		http.send(HttpRequest.HttpMethod.POST, url, params, callback);
	}

	/**
	 * 上传多个文件，返回String
	 * 
	 * @param url
	 *            ：URL
	 * @param postStr
	 *            ：String参数
	 * @param files
	 *            ：要上传的文件列表
	 * @param callback
	 *            ：回调
	 */
	public void doUploadFiles(String url, String postStr,
			ArrayList<File> files, RequestCallBack<String> callback) {
		// Files become parts "file0", "file1" and so on in list order: two files give file0 and
		// file1. An empty list sends only "arg", and a null list throws before anything is sent.
		RequestParams params = new RequestParams();
		for (int i = 0; i < files.size(); i++) {
			params.addBodyParameter("file" + i, files.get(i));
		}

		// Added after the file parts; the server reads it by name, so the order of parts does not
		// matter.
		params.addBodyParameter("arg", postStr);
		http.send(HttpRequest.HttpMethod.POST, url, params, callback);

	}

	/**
	 * 下载文件
	 * 
	 * @param path
	 *            下载的路径
	 * @param filename
	 *            保存的文件名
	 * @param callback
	 *            :回调
	 */
	public void doDownload(String path, String filename,
			RequestCallBack<File> callback) {
		// Fetches path into the local filename. The true flag is the library's autoResume option
		// for continuing a partial file, and the callback receives the File.
		http.download(path, filename, true, callback);

	}

	/**
	 * Type is an int, so it joins as decimal text: account "u", password "p", Type 2 hash "up2"
	 * plus the salt.
	 */
	public String getPostStrWithRegister(String UserAccount, String Pwd,
			int Type) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("Account", UserAccount);
		map.put("Password", Pwd);
		map.put("Type", Type);
		map.put("Key", MD5Util.MD5(UserAccount + Pwd + Type + salt));

		String jason = StringUtil.hashMapToJson(map);
		return jason;
	}

	/**
	 * All five fields are signed in the order they are put into the map, with the salt last. A
	 * null argument joins as the text "null" in the hash.
	 */
	public String getPostStrWithBind(String name, String mobile,
			String currentId, String relation, String birthday) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("Name", name);
		map.put("Mobile", mobile);
		map.put("CurrentUserId", currentId);
		map.put("Relationship", relation);
		map.put("Birthday", birthday);
		map.put("Key", MD5Util.MD5(name + mobile + currentId + relation
				+ birthday + salt));

		String jason = StringUtil.hashMapToJson(map);
		return jason;
	}

	/**
	 * The payload and its Key cover only Account, Password, Device and Version, in that order; the
	 * LoginType argument is not placed in the map.
	 */
	public String getPostStrWithLoginYxtV2(int LoginType, String UserAccount,
			String Pwd, String Device, String Version) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("Account", UserAccount);
		map.put("Password", Pwd);
		map.put("Device", Device);
		map.put("Version", Version);
		map.put("Key", MD5Util.MD5(UserAccount + Pwd + Device + Version + salt));

		String jason = StringUtil.hashMapToJson(map);
		return jason;
	}

	/**
	 * Identical body to requestGetStation (DeviceId plus Key); only the endpoint the caller posts
	 * it to differs.
	 */
	public String getChatServerId(String deviceId) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("DeviceId", deviceId);
		map.put("Key", MD5Util.MD5(deviceId + salt));
		String jason = StringUtil.hashMapToJson(map);
		return jason;
	}

	/**
	 * Signed over the mobile number alone, so two calls with the same number give the same string.
	 */
	public String getPostStrWithLoginYxtMobile(String mobile) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("Mobile", mobile);
		map.put("Key", MD5Util.MD5(mobile + salt));
		String jason = StringUtil.hashMapToJson(map);
		return jason;
	}

	public String getPostStrWithGetUser(String id) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		// Sent as UserId; getPostStrWithGetParent builds the identical body from a student id.
		map.put("UserId", id);
		map.put("Key", MD5Util.MD5(id + salt));

		String jason = StringUtil.hashMapToJson(map);
		return jason;
	}

	public String getPostStrWithGetParent(String stuId) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("UserId", stuId);
		map.put("Key", MD5Util.MD5(stuId + salt));

		String jason = StringUtil.hashMapToJson(map);
		return jason;
	}

	public String getPostStrWithConnectors(String id, String type) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("UserId", id);
		map.put("UserType", type);
		// Both values are strings, so the hash input is id, then type, then salt, with no
		// separator between them.
		map.put("Key", MD5Util.MD5(id + type + salt));

		String jason = StringUtil.hashMapToJson(map);
		return jason;
	}

	public String getPostStrWithUploadHeadLogo(String id, String code) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("UserId", id);
		// The Ext value is stored under "Ext" but passed in as code; the Key signs id then code.
		map.put("Ext", code);
		map.put("Key", MD5Util.MD5(id + code + salt));

		String jason = StringUtil.hashMapToJson(map);
		return jason;
	}

	public String getCategory(String id) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("CategoryId", id);
		map.put("Key", MD5Util.MD5(id + salt));

		String jason = StringUtil.hashMapToJson(map);
		return jason;
	}

	/**
	 * Static and reads only the static salt, so it can be called without getInstance; LoginType is
	 * not used in the body.
	 */
	public static String getNewsList(int LoginType, String code) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("ArticleCode", code);
		map.put("Key", MD5Util.MD5(code + salt));

		String jason = StringUtil.hashMapToJson(map);
		return jason;
	}

	/**
	 * status is an int and joins as digits: noticeId "n1", userid "u", status 1 hash "n1u1" plus
	 * the salt.
	 */
	public String setStatus(String noticeId, String userid, int status) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("NoticeId", noticeId);
		map.put("UserId", userid);
		map.put("Status", status);
		map.put("Key", MD5Util.MD5(noticeId + userid + status + salt));

		String jason = StringUtil.hashMapToJson(map);
		return jason;
	}

	/**
	 * The hash order is UserId, PageSize, PageIndex. userId "7", pageSize 10, pageIndex 1 gives
	 * "7101" plus the salt. The other getMessage overload signs pageIndex before pageSize, so the
	 * orders must not be swapped.
	 */
	public String getMessage(String userId, int pageSize, int pageIndex) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("UserId", userId);
		map.put("PageSize", pageSize);
		map.put("PageIndex", pageIndex);
		map.put("Key", MD5Util.MD5(userId + pageSize + pageIndex + salt));

		String jason = StringUtil.hashMapToJson(map);
		return jason;
	}

	public String getMessageInfo(String noticeId) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("NoticeId", noticeId);
		map.put("Key", MD5Util.MD5(noticeId + salt));

		String jason = StringUtil.hashMapToJson(map);
		return jason;
	}

	/**
	 * Four values are signed in the same order they are put into the map: articleCode, code,
	 * pageIndex, pageSize.
	 */
	public String getNewsListData(String articleCode, String code,
			int pageIndex, int pageSize) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("ArticleCode", articleCode);
		map.put("Code", code);
		map.put("PageIndex", pageIndex);
		map.put("PageSize", pageSize);
		map.put("Key", MD5Util.MD5(articleCode + code + pageIndex + pageSize
				+ salt));

		String jason = StringUtil.hashMapToJson(map);
		return jason;
	}

	public String getNewsDetail(String code) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("ArticleId", code);
		map.put("Key", MD5Util.MD5(code + salt));

		String jason = StringUtil.hashMapToJson(map);
		return jason;
	}

	public String getSchoolList(Context context, String schoolType) {
		// The station code is fetched separately for the field and for the Key, so both reads must
		// return the same code or the server's check fails.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("SchoolType", schoolType);
		map.put("Code", GlobalDatasYxt.getStation(context).getStationCode());
		map.put(
				"Key",
				MD5Util.MD5(schoolType
						+ GlobalDatasYxt.getStation(context).getStationCode()
						+ salt));

		String jason = StringUtil.hashMapToJson(map);
		return jason;
	}

	public String getSchoolNoticeList(String schoolId, String typeCodeId) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("SchoolId", schoolId);
		map.put("TypeCodeId", typeCodeId);
		map.put("Key", MD5Util.MD5(schoolId + typeCodeId + salt));

		String jason = StringUtil.hashMapToJson(map);
		return jason;
	}

	public String getSchoolJianjie(String schoolId) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("SchoolId", schoolId);
		map.put("Key", MD5Util.MD5(schoolId + salt));

		String jason = StringUtil.hashMapToJson(map);
		return jason;
	}

	/*********************************** 个人中心 **********************************/

	public String getPostStrWithUploadYxt(String code) {
		// Signs only the extension string, so the result is the same for every user uploading the
		// same kind of file.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("Ext", code);
		map.put("Key", MD5Util.MD5(code + salt));

		String jason = StringUtil.hashMapToJson(map);
		return jason;
	}

	/***************************** 发送通知 ********************************/
	public String getPostStrWithSendMessage(String userid, String type,
			String content, String classId, String noticeType) {
		// Five strings are signed in argument order. Content is hashed as given, so any later
		// change to the text must happen before this call.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("UserId", userid);
		map.put("Type", type);
		map.put("Content", content);
		map.put("ClassId", classId);
		map.put("NoticeType", noticeType);
		map.put("Key", MD5Util.MD5(userid + type + content + classId
				+ noticeType + salt));

		String jason = StringUtil.hashMapToJson(map);
		return jason;
	}

	/*********************************** 发布投票 **********************************/
	public String getPostStrWithPublishVote(String jason) {
		// jason is already a JSON string and is nested as the text value of "Json", so the result
		// is JSON holding JSON. The Key hashes the inner string exactly as passed in.
		HashMap<String, Object> map2 = new HashMap<String, Object>();
		map2.put("Json", jason);
		map2.put("Key", MD5Util.MD5(jason + salt));

		String arg = StringUtil.hashMapToJson(map2);
		return arg;
	}

	/*********************************** 发送投票 **********************************/
	public String getPostStrWithSendVote(String userId, int voteId,
			String itemIds) {
		HashMap<String, Object> map2 = new HashMap<String, Object>();
		map2.put("UserId", userId);
		map2.put("VoteId", voteId);
		map2.put("ItemIds", itemIds);
		// voteId is an int, but userId comes first, so the whole + chain is string concatenation.
		map2.put("Key", MD5Util.MD5(userId + voteId + itemIds + salt));

		String arg = StringUtil.hashMapToJson(map2);
		return arg;
	}

	/*********************************** 获取费用详情列表 **********************************/
	public String getPostStrWithCostListDetail(String parentId) {
		// Same body as getPostStrWithCostHistory; the two differ only in the endpoint the caller
		// posts to.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("ParentId", parentId);
		map.put("Key", MD5Util.MD5(parentId + salt));

		String arg = StringUtil.hashMapToJson(map);
		return arg;
	}

	/*********************************** 获取缴费记录 **********************************/
	public String getPostStrWithCostHistory(String parentId) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("ParentId", parentId);
		map.put("Key", MD5Util.MD5(parentId + salt));

		String arg = StringUtil.hashMapToJson(map);
		return arg;
	}

	/*********************************** 缴费 **********************************/
	public String getPostStrWithCostOrder(YXTCostOrder costOrder) {
		// Six getters feed both the map and the hash. Each is called twice, so they must return
		// the same values both times. A null getter result enters the hash as "null".
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("ParentId", costOrder.getParentId());
		map.put("StudentId", costOrder.getStudentId());
		map.put("ItemId", costOrder.getItemId());
		map.put("Count", costOrder.getCount());
		map.put("Amount", costOrder.getAmount());
		map.put("Remark", costOrder.getRemark());
		map.put("Key", MD5Util.MD5(costOrder.getParentId()
				+ costOrder.getStudentId() + costOrder.getItemId()
				+ costOrder.getCount() + costOrder.getAmount()
				+ costOrder.getRemark() + salt));

		String arg = StringUtil.hashMapToJson(map);
		return arg;
	}

	/*********************************** 发布活动 **********************************/
	public String getPostStrWithPublishAction(String json) {
		// Same nesting as getPostStrWithPublishVote: the caller serializes the activity first and
		// this wraps and signs it.
		HashMap<String, Object> map2 = new HashMap<String, Object>();
		map2.put("Json", json);
		map2.put("Key", MD5Util.MD5(json + salt));

		String arg = StringUtil.hashMapToJson(map2);
		return arg;
	}

	/*********************************** 发布活动作品 **********************************/
	public String getPostStrWithPublishActionWorks(String json) {
		HashMap<String, Object> map2 = new HashMap<String, Object>();
		map2.put("Json", json);
		map2.put("Key", MD5Util.MD5(json + salt));

		String arg = StringUtil.hashMapToJson(map2);
		return arg;
	}

	/**
	 * 活动列表
	 * */
	public String getPostStrWithActionClassList(String userId) {
		// Signs only the user id; many later builders such as getCartList and getDomin produce the
		// same body for one user.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("UserId", userId);
		map.put("Key", MD5Util.MD5(userId + salt));

		String arg = StringUtil.hashMapToJson(map);
		return arg;
	}

	/**
	 * 获取活动目录
	 * */
	public String getActionDirectory(String userId, int pageIndex, int pageSize) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("UserId", userId);
		map.put("PageIndex", pageIndex);
		map.put("PageSize", pageSize);
		map.put("Key", MD5Util.MD5(userId + pageIndex + pageSize + salt));

		String jason = StringUtil.hashMapToJson(map);
		return jason;
	}

	/**
	 * 获取评论和回复列表
	 * */
	public String getActionReply(int id, String userId, int pageIndex,
			int pageSize) {
		// Because userId is a String right after the int id, Java concatenates rather than adds:
		// id 5, userId "u", pageIndex 1, pageSize 20 hash "5u120" plus the salt. If two ints led
		// the chain they would be summed first.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("Id", id);
		map.put("UserId", userId);
		map.put("PageIndex", pageIndex);
		map.put("PageSize", pageSize);
		map.put("Key",
				MD5Util.MD5(id + userId + pageIndex + pageSize + salt));

		String jason = StringUtil.hashMapToJson(map);
		return jason;
	}

	/**
	 * 添加点赞操作
	 * */
	public String addActionReplyFavor(int id, String userId, int isFavor) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		// isFavor is sent under the name "Action" and is signed as its decimal digits.
		map.put("Id", id);
		map.put("UserId", userId);
		map.put("Action", isFavor);
		map.put("Key", MD5Util.MD5(id + userId + isFavor + salt));

		String jason = StringUtil.hashMapToJson(map);
		return jason;
	}

	/**
	 * 添加评论操作
	 * */
	public String addActionReplyComment(int Id, String fromuserId,
			String touserId, String content) {
		// FromUserId and ToUserId are both signed, so swapping sender and receiver gives a
		// different Key.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("Id", Id);
		map.put("FromUserId", fromuserId);
		map.put("ToUserId", touserId);
		map.put("Content", content);
		map.put("Key",
				MD5Util.MD5(Id + fromuserId + touserId + content + salt));

		String jason = StringUtil.hashMapToJson(map);
		return jason;
	}

	/***************************** 发邮件 ********************************/
	public String getPostStrWithUploadfiles(String userId) {
		HashMap<String, Object> map2 = new HashMap<String, Object>();
		map2.put("UserId", userId);
		map2.put("Key", MD5Util.MD5(userId + salt));

		String arg = StringUtil.hashMapToJson(map2);
		return arg;
	}

	/*********************************** 获取投票信息 **********************************/
	public String getPostStrWithVoteDetail(String voteId, String userId) {
		HashMap<String, Object> map2 = new HashMap<String, Object>();
		// The id goes out under the upper-case key "ID", unlike the "Id" used elsewhere; the
		// server matches on the exact name.
		map2.put("ID", voteId);
		map2.put("UserId", userId);
		map2.put("Key", MD5Util.MD5(voteId + userId + salt));

		String arg = StringUtil.hashMapToJson(map2);
		return arg;
	}

	/**
	 * 获取投票目录
	 * */
	public String getVoteDirectory(String userId, int pageSize, int pageIndex) {
		// Hash order here is pageSize then pageIndex, mirroring the first getMessage overload.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("UserId", userId);
		map.put("PageSize", pageSize);
		map.put("PageIndex", pageIndex);
		map.put("Key", MD5Util.MD5(userId + pageSize + pageIndex + salt));

		String jason = StringUtil.hashMapToJson(map);
		return jason;
	}

	/*********************************** 信箱 **********************************/
	/**
	 * 发信给校长
	 * */
	public String getPostStrWithSendXiaozhang(String userid, String schoolid,
			String content) {
		// The letter text is sent as "MailContent" and signed as given, including any whitespace.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("UserId", userid);
		map.put("SchoolId", schoolid);
		map.put("MailContent", content);
		map.put("Key", MD5Util.MD5(userid + schoolid + content + salt));

		String jason = StringUtil.hashMapToJson(map);
		return jason;
	}

	/**
	 * 获取发件箱和收件箱
	 * */
	public String getPostStrWithGetXiaozhang(String userid) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("UserId", userid);
		map.put("Key", MD5Util.MD5(userid + salt));

		String jason = StringUtil.hashMapToJson(map);
		return jason;
	}

	/**
	 * 重置密码
	 * */
	public String getPostStrWithReset(String userid, String oldPwd,
			String newPwd) {
		// Both old and new passwords are included in the signature, in that order.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("UserId", userid);
		map.put("OldPassword", oldPwd);
		map.put("NewPassword", newPwd);
		map.put("Key", MD5Util.MD5(userid + oldPwd + newPwd + salt));

		String jason = StringUtil.hashMapToJson(map);
		return jason;
	}

	public String getMyChild(String userid) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("UserId", userid);
		map.put("Key", MD5Util.MD5(userid + salt));

		String jason = StringUtil.hashMapToJson(map);
		return jason;
	}

	/**
	 * 学校档案列表
	 * */
	public String getFileList(String userid) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		// The parameter is named userid but is sent as StudentId; the Key signs that same value.
		map.put("StudentId", userid);
		map.put("Key", MD5Util.MD5(userid + salt));

		String jason = StringUtil.hashMapToJson(map);
		return jason;
	}

	public String getFileDetail(String code) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("DocumentId", code);
		map.put("Key", MD5Util.MD5(code + salt));

		String jason = StringUtil.hashMapToJson(map);
		return jason;
	}

	/**
	 * The field names here are lower camel case (studentId, parentId, pageIndex, pageSize), unlike
	 * the upper-case names in most builders. The hash signs pageIndex before pageSize.
	 */
	public String getMessage(String studentId, String parentId, int pageIndex,
			int pageSize) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("studentId", studentId);
		map.put("parentId", parentId);
		map.put("pageIndex", pageIndex);
		map.put("pageSize", pageSize);
		map.put("Key", MD5Util.MD5(studentId + parentId + pageIndex + pageSize
				+ salt));

		String jason = StringUtil.hashMapToJson(map);
		return jason;
	}

	/**
	 * 获取运动会消息目录
	 * 
	 * */
	public String getMessageCount(String studentId, String parentId) {
		// Signed as student id, then parent id, then the salt.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("studentId", studentId);
		map.put("parentId", parentId);
		map.put("Key", MD5Util.MD5(studentId + parentId + salt));

		String jason = StringUtil.hashMapToJson(map);
		return jason;
	}

	/**
	 * 获取运动会所有消息
	 * 
	 * */
	public String getMessageCountALL(String parentId) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("parentId", parentId);
		map.put("Key", MD5Util.MD5(parentId + salt));

		String jason = StringUtil.hashMapToJson(map);
		return jason;
	}

	/**
	 * 忘记密码
	 * 
	 * */
	public String forgetPassword(String mobile, String password) {
		// The new password is sent and signed next to the mobile number; the old one is not part
		// of this request.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("Mobile", mobile);
		map.put("Password", password);
		map.put("Key", MD5Util.MD5(mobile + password + salt));

		String jason = StringUtil.hashMapToJson(map);
		return jason;
	}

	/**
	 * 获取老师通知
	 * */
	public String getTeacherNotice(String teacherId, int pageIndex,
			int pageSize) {
		// teacherId 3, pageIndex 1, pageSize 10 hash "3110" plus the salt; the names are in lower
		// camel case as in the second getMessage.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("teacherId", teacherId);
		map.put("pageIndex", pageIndex);
		map.put("pageSize", pageSize);
		map.put("Key", MD5Util.MD5(teacherId + pageIndex + pageSize + salt));

		String jason = StringUtil.hashMapToJson(map);
		return jason;
	}

	/**
	 * 家长端修改好友昵称
	 * 
	 * */
	public String setUserName(String userid, String name) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("UserId", userid);
		map.put("DisplayName", name);
		map.put("Key", MD5Util.MD5(userid + name + salt));

		String jason = StringUtil.hashMapToJson(map);
		return jason;
	}

	/**
	 * 群详情
	 * 
	 */
	public String getRoomInfo(String roomId) {
		// getRoomMember builds the same body from the same room id; the caller's URL picks which
		// data comes back.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("RoomId", roomId);
		map.put("Key", MD5Util.MD5(roomId + salt));
		String jason = StringUtil.hashMapToJson(map);
		return jason;
	}

	/**
	 * 群成员
	 * 
	 */
	public String getRoomMember(String roomId) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("RoomId", roomId);
		map.put("Key", MD5Util.MD5(roomId + salt));
		String jason = StringUtil.hashMapToJson(map);
		return jason;
	}

	/**
	 * 请求消息免打扰
	 * 
	 * */
	public String getDisturb(String mobile, String roomId) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		// Lists the do-not-disturb state for one member and room; setDisturb adds an Action value
		// to the same pair.
		map.put("Mobile", mobile);
		map.put("RoomId", roomId);
		map.put("Key", MD5Util.MD5(mobile + roomId + salt));

		String jason = StringUtil.hashMapToJson(map);
		return jason;
	}

	/**
	 * 设置免打扰或取消
	 * */
	public String setDisturb(String mobile, String roomId, String action) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("Mobile", mobile);
		map.put("RoomId", roomId);
		// action is a String here, unlike the int Action in the favor builders, and is signed as
		// passed.
		map.put("Action", action);
		map.put("Key", MD5Util.MD5(mobile + roomId + action + salt));

		String jason = StringUtil.hashMapToJson(map);
		return jason;
	}

	/**
	 * 群聊记录
	 * */
	public String getMucMsgHistory(String roomId, String time, String mobile) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("RoomId", roomId);
		// time is passed through as text; its format is whatever the caller supplies and the
		// server expects.
		map.put("Time", time);
		map.put("Mobile", mobile);
		map.put("Key", MD5Util.MD5(roomId + time + mobile + salt));

		String jason = StringUtil.hashMapToJson(map);
		return jason;
	}

	/**
	 * 发布朋友圈
	 * */
	public String getPostStrWithFriendCircle(String jason) {
		// Wraps a caller-built JSON string under "Json" in the same way as the vote and activity
		// publishers.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("Json", jason);
		map.put("Key", MD5Util.MD5(jason + salt));

		String arg = StringUtil.hashMapToJson(map);
		return arg;
	}

	/**
	 * 获取朋友圈
	 * */
	public String getFriendCircle(String userId, int pageIndex, int pageSize) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("UserId", userId);
		map.put("PageIndex", pageIndex);
		map.put("PageSize", pageSize);
		map.put("Key", MD5Util.MD5(userId + pageIndex + pageSize + salt));

		String jason = StringUtil.hashMapToJson(map);
		return jason;
	}

	/**
	 * 点赞操作
	 * */
	public String addFriendCircleFavor(int Id, String userId, int action) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("Id", Id);
		map.put("UserId", userId);
		map.put("Action", action);
		// The int Id leads, but userId is a String next, so the chain concatenates: Id 9, userId
		// "u", action 1 hash "9u1" plus the salt.
		map.put("Key", MD5Util.MD5(Id + userId + action + salt));

		String jason = StringUtil.hashMapToJson(map);
		return jason;
	}

	/**
	 * 添加评论操作
	 * */
	public String addFriendCircleComment(int Id, String fromuserId,
			String touserId, String content) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("Id", Id);
		map.put("FromUserId", fromuserId);
		map.put("ToUserId", touserId);
		map.put("Content", content);
		map.put("Key",
				MD5Util.MD5(Id + fromuserId + touserId + content + salt));

		String jason = StringUtil.hashMapToJson(map);
		return jason;
	}

	/**
	 * 删除朋友圈
	 * */
	public String deleteFriendCircle(int Id, String userId) {
		// Signs only Id and userId.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("Id", Id);
		map.put("UserId", userId);
		map.put("Key", MD5Util.MD5(Id + userId + salt));

		String jason = StringUtil.hashMapToJson(map);
		return jason;
	}

	/**
	 * 获取用户头像
	 * */
	public String getUserHead(String userjid) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		// The value is sent as "Jid" and signed alone with the salt.
		map.put("Jid", userjid);
		map.put("Key", MD5Util.MD5(userjid + salt));

		String jason = StringUtil.hashMapToJson(map);
		return jason;
	}

	/**
	 * 获取活动、投票、通知
	 * */
	public String getDetail(String userId, int type, int id) {
		// type and id are ints after the string userId, so they join as digits: "u", 2, 15 hash
		// "u215" plus the salt.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("UserId", userId);
		map.put("Type", type);
		map.put("Id", id);
		map.put("Key", MD5Util.MD5(userId + type + id + salt));

		String jason = StringUtil.hashMapToJson(map);
		return jason;
	}

	/**
	 * 获取活动图片
	 * */
	public String getActionContent(String userId, int id) {
		// Same user-and-id signature as getDetail, without the type.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("UserId", userId);
		map.put("Id", id);
		map.put("Key", MD5Util.MD5(userId + id + salt));

		String jason = StringUtil.hashMapToJson(map);
		return jason;
	}

	/**
	 * 获取家长详情
	 * */
	public String GetUserRelation(String Jid) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("Jid", Jid);
		map.put("Key", MD5Util.MD5(Jid + salt));

		String jason = StringUtil.hashMapToJson(map);
		return jason;
	}

	/**
	 * 获取视频列表
	 * */
	public String getVedioList(String userId, int status, int pageIndex,
			int pageSize) {
		// Four values signed in map order; status and the paging ints join as decimal digits.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("UserId", userId);
		map.put("Status", status);
		map.put("PageIndex", pageIndex);
		map.put("PageSize", pageSize);
		map.put("Key", MD5Util.MD5(userId + status + pageIndex + pageSize
				+ salt));

		String jason = StringUtil.hashMapToJson(map);
		return jason;
	}

	/***************************** 微校商城 ********************************/

	/**
	 * 课程列表
	 * 
	 * */
	public String getCourseList(String userId, int wxId) {
		// wxId is an int joined after the string userId, so userId "u", wxId 4 hash "u4" plus the
		// salt.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("UserId", userId);
		map.put("WxId", wxId);
		map.put("Key", MD5Util.MD5(userId + wxId + salt));

		String jason = StringUtil.hashMapToJson(map);
		return jason;
	}

	/**
	 * 购物车列表
	 * */
	public String getCartList(String userId) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("UserId", userId);
		map.put("Key", MD5Util.MD5(userId + salt));

		String jason = StringUtil.hashMapToJson(map);
		return jason;
	}

	/**
	 * 优惠券列表
	 * */
	public String getDiscountList(String userId) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("UserId", userId);
		map.put("Key", MD5Util.MD5(userId + salt));

		String jason = StringUtil.hashMapToJson(map);
		return jason;
	}

	/**
	 * 删除购物车
	 * */
	public String deleteCart(String userId, String ids) {
		// ids is one string; any list format inside it is left to the caller and is signed
		// unchanged.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("UserId", userId);
		map.put("Ids", ids);
		map.put("Key", MD5Util.MD5(userId + ids + salt));

		String jason = StringUtil.hashMapToJson(map);
		return jason;
	}

	/**
	 * 获取课程详情
	 * 
	 * */
	public String getCourseDetail(String userId, int courseId) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("UserId", userId);
		map.put("CourseId", courseId);
		map.put("Key", MD5Util.MD5(userId + courseId + salt));

		String jason = StringUtil.hashMapToJson(map);
		return jason;
	}

	/**
	 * 加入订单
	 * 
	 * */
	public String addOrder(String userId, String courseId, String amount,
			String remark, String source) {
		// Amount is passed as a String, so it is signed exactly as formatted: "10.0" and "10" give
		// different Keys.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("UserId", userId);
		map.put("CourseId", courseId);
		map.put("Amount", amount);
		map.put("Remark", remark);
		map.put("Source", source);
		map.put("Key", MD5Util.MD5(userId + courseId + amount + remark
				+ source + salt));

		String jason = StringUtil.hashMapToJson(map);
		return jason;
	}

	/**
	 * 通过微信下单或者购物车下单
	 * 
	 * */
	public String addOrderCartWX(String userId, String courseId,
			String orderNo, String amount, String remark, String source) {
		// Same as addOrder with OrderNo placed between CourseId and Amount in both the map and the
		// hash order.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("UserId", userId);
		map.put("CourseId", courseId);
		map.put("OrderNo", orderNo);
		map.put("Amount", amount);
		map.put("Remark", remark);
		map.put("Source", source);
		map.put("Key", MD5Util.MD5(userId + courseId + orderNo + amount
				+ remark + source + salt));

		String jason = StringUtil.hashMapToJson(map);
		return jason;
	}

	/**
	 * 获取订单列表
	 * */
	public String getOrderList(String userId, int status, int pageIndex,
			int pageSize) {
		// Hash order is userId, status, pageIndex, pageSize, the same as getVedioList.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("UserId", userId);
		map.put("Status", status);
		map.put("PageIndex", pageIndex);
		map.put("PageSize", pageSize);
		map.put("Key", MD5Util.MD5(userId + status + pageIndex + pageSize
				+ salt));

		String jason = StringUtil.hashMapToJson(map);
		return jason;
	}

	/**
	 * 获取课程列表数据
	 * */
	public String getCourseListData(String userId, String code) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("UserId", userId);
		map.put("Code", code);
		map.put("Key", MD5Util.MD5(userId + code + salt));

		String jason = StringUtil.hashMapToJson(map);
		return jason;
	}

	/**
	 * 取消订单
	 * */
	public String cancelOrder(String userId, String orderNo) {
		// Signs the order number together with the user id, so the pair must match what the server
		// stored.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("UserId", userId);
		map.put("OrderNo", orderNo);
		map.put("Key", MD5Util.MD5(userId + orderNo + salt));

		String jason = StringUtil.hashMapToJson(map);
		return jason;
	}

	/**
	 * 获取通知详情
	 * */
	public String getNoticeDetail(String userid, String id) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("UserId", userid);
		map.put("Id", id);
		map.put("Key", MD5Util.MD5(userid + id + salt));

		String jason = StringUtil.hashMapToJson(map);
		return jason;
	}

	/**
	 * 信息记录
	 * */
	public String getMyRecord(String userId, int pageIndex, int pageSize) {
		// Same paging body as getFriendCircle and getActionDirectory: UserId, PageIndex, PageSize
		// in that order.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("UserId", userId);
		map.put("PageIndex", pageIndex);
		map.put("PageSize", pageSize);
		map.put("Key", MD5Util.MD5(userId + pageIndex + pageSize + salt));

		String jason = StringUtil.hashMapToJson(map);
		return jason;
	}

	/**
	 * 课程添加到购物车
	 * */
	public String addCart(String userId, int courseId) {
		// courseId is an int signed as digits after the user id.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("UserId", userId);
		map.put("CourseId", courseId);
		map.put("Key", MD5Util.MD5(userId + courseId + salt));

		String jason = StringUtil.hashMapToJson(map);
		return jason;
	}

	/**
	 * 获取服务器地址
	 * */
	public String getDomin(String userId) {
		// Despite its name this only builds the signed body; the caller's URL decides what comes
		// back.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("UserId", userId);
		map.put("Key", MD5Util.MD5(userId + salt));

		String jason = StringUtil.hashMapToJson(map);
		return jason;
	}

	/**
	 * 获取学生证件照
	 * */
	public String getStudentPic(String userId, String schoolId) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		// Signed as user id then school id.
		map.put("UserId", userId);
		map.put("SchoolId", schoolId);
		map.put("Key", MD5Util.MD5(userId + schoolId + salt));

		String jason = StringUtil.hashMapToJson(map);
		return jason;
	}

	/**
	 * 获取绩效的课程
	 * */
	public String getPerformanceCourse(String userId) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("UserId", userId);
		map.put("Key", MD5Util.MD5(userId + salt));

		String jason = StringUtil.hashMapToJson(map);
		return jason;
	}

	/**
	 * 获取工作绩效
	 * */
	public String getPerformance(String userId, int courseId) {
		// Same shape as getCourseDetail and addCart: user id and int course id.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("UserId", userId);
		map.put("CourseId", courseId);
		map.put("Key", MD5Util.MD5(userId + courseId + salt));

		String jason = StringUtil.hashMapToJson(map);
		return jason;
	}

	/**
	 * 添加评论
	 * */
	public String addRate(int courseId, String userId, int rate,
			String content, int anonymous) {
		// Five values in the hash: courseId and userId join as text, and rate and anonymous as
		// digits. Content sits between them, so any edit to it changes the Key.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("CourseId", courseId);
		map.put("UserId", userId);
		map.put("Rate", rate);
		map.put("Content", content);
		map.put("Anonymous", anonymous);
		map.put("Key",
				MD5Util.MD5(courseId + userId + rate + content + anonymous
						+ salt));

		String jason = StringUtil.hashMapToJson(map);
		return jason;
	}

	/**
	 * 获取设备列表
	 * */
	public String getDeviceList(String userid) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("UserId", userid);
		map.put("Key", MD5Util.MD5(userid + salt));

		String jason = StringUtil.hashMapToJson(map);
		return jason;
	}

	/**
	 * 判断是否有出入校权限
	 * */
	public String getUserAccess(String userid, String schoolid, String address) {
		// address is signed between schoolid and the salt, so it must be the same text the server
		// will hash.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("UserId", userid);
		map.put("SchoolId", schoolid);
		map.put("Address", address);
		map.put("Key", MD5Util.MD5(userid + schoolid + address + salt));

		String jason = StringUtil.hashMapToJson(map);
		return jason;
	}

	/**
	 * 获取考勤配置
	 * */
	public String getAttendenceConfig(String userid, String schoolid) {
		// Two-field signature, user then school.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("UserId", userid);
		map.put("SchoolId", schoolid);
		map.put("Key", MD5Util.MD5(userid + schoolid + salt));

		String jason = StringUtil.hashMapToJson(map);
		return jason;
	}

	/**
	 * 提交考勤数据
	 * */
	public String setAttendenceData(String userid, String standardTime, int id,
			int type, int status, String wifiName, String address,
			String remark) {
		// Eight values are signed in argument order, with the ints id, type and status joined as
		// digits between standardTime and wifiName. A null wifiName or remark enters the hash as
		// "null".
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("UserId", userid);
		map.put("StandardTime", standardTime);
		map.put("Id", id);
		map.put("Type", type);
		map.put("Status", status);
		map.put("WifiName", wifiName);
		map.put("Address", address);
		map.put("Remark", remark);
		map.put("Key", MD5Util.MD5(userid + standardTime + id + type + status
				+ wifiName + address + remark + salt));

		String jason = StringUtil.hashMapToJson(map);
		return jason;
	}

	/**
	 * 获取一个月考勤统计
	 * */
	public String getMonthStatistics(String userid, String queryMonth) {
		// getAttendenceHistory builds the identical body; the caller's endpoint tells them apart.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("UserId", userid);
		map.put("QueryMonth", queryMonth);
		map.put("Key", MD5Util.MD5(userid + queryMonth + salt));

		String jason = StringUtil.hashMapToJson(map);
		return jason;
	}

	/**
	 * 查询考勤历史
	 * */
	public String getAttendenceHistory(String userid, String queryMonth) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("UserId", userid);
		map.put("QueryMonth", queryMonth);
		map.put("Key", MD5Util.MD5(userid + queryMonth + salt));

		String jason = StringUtil.hashMapToJson(map);
		return jason;
	}

	/**
	 * 获取信件回复详细
	 * */
	public String getMailBoxDetail(String userid, String mailid) {
		// Signed as user id then mail id.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("UserId", userid);
		map.put("MailId", mailid);
		map.put("Key", MD5Util.MD5(userid + mailid + salt));

		String jason = StringUtil.hashMapToJson(map);
		return jason;
	}

	/**
	 * 添加回复
	 * */
	public String addMailBoxReply(String userid, String mailid,
			String replyContent) {
		// Adds the reply text to the getMailBoxDetail pair and signs it last before the salt.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("UserId", userid);
		map.put("MailId", mailid);
		map.put("ReplyContent", replyContent);
		map.put("Key", MD5Util.MD5(userid + mailid + replyContent + salt));

		String jason = StringUtil.hashMapToJson(map);
		return jason;
	}

	/**
	 * 获取token
	 * */
	public String getStsToken(String Device) {
		// Same Device-plus-Key body as requestUpdateVersion, for a different endpoint chosen by
		// the caller.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("Device", Device);
		map.put("Key", MD5Util.MD5(Device + salt));
		String jason = StringUtil.hashMapToJson(map);
		return jason;
	}

}
