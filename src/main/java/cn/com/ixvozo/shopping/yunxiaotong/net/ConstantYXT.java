/*
 * Holds the app's shared configuration as static fields: server endpoint URLs, storage paths,
 * request codes and string labels. Most URLs are built by concatenation during class
 * initialization from getHost(), which picks HOST_DEBUG when isDebug is set and otherwise the
 * "yxt.host" system property, falling back to HOST. These fields are final and computed once, so
 * changing the property after the class has loaded does not change them. Endpoints under API_HOST
 * are grouped by sub-path: plain pages, "wx/" pages and "Access/" pages.
 */
package cn.com.ixvozo.shopping.yunxiaotong.net;

import android.os.Environment;

public class ConstantYXT {

	public static String APP_ID = "YOUR_WECHAT_APP_ID";
	
	public static int width;
	/**
	 * Request codes for results returned to an activity; the three values are distinct so a result
	 * handler can tell the album, camera and image-picker returns apart.
	 */
	public static final int ACTIVITY_RESULT_ALBUM = 111;
	public static final int ACTIVITY_RESULT_CAMERA = 222;
	public static final int ACTIVITY_PICK_IMAGE = 100;

	/**
	 * Compile-time constant, so getHost() can read it while earlier static fields are still being
	 * initialized; when true, every getHost()-based URL points at HOST_DEBUG.
	 */
	public static final boolean isDebug = false; // isDebug变量用于外网和测试

	/**
	 * Default host; it ends with "/" so the suffixes appended below need no leading slash.
	 */
	public static final String HOST = "https://www.school-app.example/";

	/**
	 * Static fields are evaluated in textual order during class init. This works although
	 * HOST_DEBUG is declared further down, because it is a constant string that is inlined, so no
	 * field here sees it as null.
	 */
	public static final String GET_HOST = getHost();
	public static final String API_HOST = getHost() + "API/";

	/**
	 * Lower-case "upload/" file base, built on the same root as REMOTE_URL_Original.
	 */
	public static final String FILE_HOST = getHost() + "upload/";

	public static final String FILE_LOGO = getHost() + "Resource/Image/yxt.png";

	public static final String LOGIN_URL = API_HOST + "AppLoginV5.aspx";
	public static final String DEVICE_ID = API_HOST + "GetChatHost.aspx";
	public static final String LOGIN_REGISTER = API_HOST + "AppRegisterV2.aspx";



	public static final String LOGIN_BIND = API_HOST + "Bind.aspx";

	public static final String NEWS_LIST_URL = API_HOST + "GetArticleListV2.aspx";
	public static final String NEWS_DETAIL_URL = API_HOST + "GetArticleByIdV2.aspx";
	public static final String UPLOAD_URL = API_HOST + "UploadFile.aspx";

	public static final String SCHOOL_LIST = API_HOST + "GetSchSchoolInfoListV2.aspx";
	public static final String SCHOOL_DETAIL_URL = API_HOST + "GetSchooContent.aspx";
	public static final String SCHOOL_DETAIL_JIANJIE_URL = API_HOST + "GetSchoolIntroduce.aspx"; // 获取学校简介

	public static final String GET_USERINFO = API_HOST + "GetUserInfoV2.aspx";
	public static final String GET_PARENT = API_HOST + "GetParentByStudentId.aspx";

	public static final String SET_HEADLOGO = API_HOST + "UpdateHeadLogo.aspx";

	public static final String GET_CONNECTORS = API_HOST + "GetContactorByUserIdV2.aspx";
	public static final String GET_CATEGORY = API_HOST + "GetCodeByCategoryId.aspx";
	public static final String SEND_MESSAGE = API_HOST + "SendNoticeByClassV2.aspx";
	public static final String change_status = API_HOST + "ChangeNoticeStatus.aspx";
	public static final String GET_MESSAGE = API_HOST + "GetNoticeHistoryV3.aspx";
	public static final String GET_MESSAGEINFO = API_HOST + "getNoticeById.aspx";
	public static final String SEND_XIAOZHANG = API_HOST + "AddPrincipalMailbox.aspx";
	public static final String GET_XIAOZHANG = API_HOST + "GetPrincipalMailboxByUserId.aspx";

	public static final String RESET_PWD = API_HOST + "ChangePassword.aspx";  // 修改用户密码

	public static final String GET_MYCHILDs = API_HOST + "GetChildrenByUserId.aspx";  //根据用户id获取孩子信息
	public static final String GET_MYCHILD = API_HOST + "GetChildrenByParentIdV3.aspx";
	public static final String GET_MYMESSAGE = API_HOST + "GetNoticeHistoryByStudentIdV2.aspx"; //根据学生查询通知
	public static final String GET_MESSAGECOUNT = API_HOST + "GetNoticeCount.aspx";  //通知查询
	public static final String GET_NoticeCount = API_HOST + "GetNoticeCountV2.aspx";  //通知查询带分组

	public static final String GET_FILELIST = API_HOST + "GetStudentDocumentListByUserId.aspx";
	public static final String FILE_DETAIL_URL = API_HOST + "GetStudentDocumentById.aspx";

	public static final String GET_ResetPassword = API_HOST + "ResetPassword.aspx"; // 修改密码

	public static final String GET_TeactherNotice = API_HOST + "GetNoticeHistoryByTeacherIdV2.aspx";// 获取信息历史消息Teacher

	public static final String CHANGE_NAME = API_HOST + "UpdateDisplayName.aspx";
	public static final String PUBLISH_VOTE = API_HOST + "AddVote.aspx";
	public static final String SendNoticeByClass = API_HOST + "SendNoticeByClassV3.aspx";
	public static final String ADD_IMAGES = API_HOST + "UploadImages.aspx";
	public static final String VOTE_DETAIL = API_HOST + "GetVoteById.aspx";
	public static final String SEND_VOTE = API_HOST + "Vote.aspx";
	public static final String VOTE_DIRECTORY = API_HOST + "GetVoteByTeacherId.aspx";

	public static final String COST_DETAIL = API_HOST + "GetPayitemsByParentIdV2.aspx";
	public static final String COST_ORDER = API_HOST + "CreateOrder.aspx";
	public static final String COST_ORDER_WXPAY = API_HOST + "CreateOrder_Wechat.aspx";
	public static final String COST_HISTORY = API_HOST + "GetPayHistory.aspx";

	public static final String ADD_FRIENDCIRCLE = API_HOST + "AddFriendCircle.aspx";
	public static final String GetFriendCircle = API_HOST + "GetFriendCircleList.aspx";
	public static final String ADD_FRIENDCIRCLEFAVOR = API_HOST + "AddFriendCircleFavor.aspx";
	public static final String ADD_FRIENDCIRCLECOMMENT = API_HOST + "AddFriendCircleComment.aspx";
	public static final String GetDetailByTypeAndId = API_HOST + "GetDetailByTypeAndIdV2.aspx";
	public static final String GetUserRelation = API_HOST + "GetUserRelation.aspx";
	public static final String GetRoomMember = API_HOST + "GetRoomMember.aspx";
	public static final String GetMucMsgHistory = API_HOST + "GetMucMsgHistory.aspx";
	public static final String GetDoNotDisturb = API_HOST + "GetDoNotDisturb.aspx";
	public static final String SetDoNotDisturb = API_HOST + "SetDoNotDisturb.aspx";


	/**
	 * Endpoints under the "wx/" sub-path of API_HOST; the same getHost() choice applies, and only
	 * the path segment differs.
	 */
	public static final String GetMyCourseList = API_HOST + "wx/GetMyCourseV2.aspx";
	public static final String GetCourseCore = API_HOST + "wx/GetCourseListV2.aspx";
	public static final String GetCourseDetail = API_HOST + "wx/GetCourseDetail.aspx";
	public static final String AddCourseOrder = API_HOST + "wx/AddCourseOrderV2.aspx";
	public static final String AddCartOrder = API_HOST + "wx/AddCartOrder.aspx";

	public static final String AddCourseOrder_WX = API_HOST + "wx/AddCourseOrder_Wechat.aspx";
	public static final String AddCartOrder_WX = API_HOST + "wx/AddCartOrder_Wechat.aspx";

	public static final String GetMyOrderList = API_HOST + "wx/GetMyOrderV3.aspx";
	public static final String GetIndex = API_HOST + "wx/GetIndexV2.aspx";
	public static final String CancelOrder = API_HOST + "wx/CancelOrder.aspx";

	public static final String GetNoticeDetailByID = API_HOST + "GetNoticeDetailByID.aspx";

	public static final String AddFreeCourse = API_HOST + "wx/AddFreeCourse.aspx";
	public static final String GetMyRecord = API_HOST + "wx/GetMyRecordV2.aspx";

	public static final String AddCart = API_HOST + "wx/AddCart.aspx";
	public static final String GET_CART_LIST = API_HOST + "wx/GetCartListV2.aspx";

	public static final String GET_DISCOUNT_LIST = API_HOST + "wx/GetDiscountList.aspx";
	public static final String DELETE_CART = API_HOST + "wx/DeleteCart.aspx";
	public static final String GetDomin = API_HOST + "wx/GetDomin.aspx";
	public static final String GetStudentPic = API_HOST + "GetStudentPic.aspx";

	public static final String GetPerformanceCourse = API_HOST + "wx/GetPerformanceCourse.aspx"; // 获取学生成绩分类课程清单,通过学生Id获取成绩的课程分类列表
	public static final String GetPerformance = API_HOST + "wx/GetPerformance.aspx";  //根据课程id获取该课程的成绩详情列表
	public static final String AddRate = API_HOST + "wx/AddRate.aspx";

	/**
	 * Endpoints under the "Access/" sub-path of API_HOST.
	 */
	public static final String GetDeviceList = API_HOST + "Access/GetDeviceList.aspx";
	public static final String GetUserAccess = API_HOST + "Access/GetUserAccess.aspx";
	public static final String GetAttendenceConfig = API_HOST + "Access/GetAttendenceConfig.aspx";
	public static final String SetAttendenceData = API_HOST + "Access/SetAttendenceData.aspx";
	public static final String GetMonthStatistics = API_HOST + "Access/GetMonthStatistics.aspx";
	public static final String GetAttendenceHistory = API_HOST + "Access/GetAttendenceHistory.aspx";
	public static final String GetMailBoxDetail = API_HOST + "GetMailBoxDetail.aspx";
	public static final String AddMailBoxReply = API_HOST + "AddMailBoxReply.aspx";

	public static final String GetStsToken = API_HOST + "Oss/GetStsToken.aspx"; // 获取OSS授权信息

	public static final String DELETE_FRIENDCIRCLE = API_HOST + "DeleteFriendCircle.aspx";

	public static final String UPDATE_VERSION = API_HOST + "GetVersion.aspx";

	public static final String GET_STATION = API_HOST + "GetStationList.aspx"; //获取岗位列表

	public static final String GET_CLASS_LIST = API_HOST + "GetClassList.aspx"; //获取班级列表

	public static final String ADD_ACTIVITY = API_HOST + "AddActivity.aspx"; //活动通知

	public static final String GET_ACTION_LIST = API_HOST + "GetActivityList.aspx"; //获取活动列表

	public static final String GET_ACTION_REPLY= API_HOST + "GetActivityReplyListByID.aspx"; //根据活动Id获取活动作品列表

	public static final String ADD_ACTION_WORKS = API_HOST + "AddActivityReply.aspx"; //添加活动作品

	public static final String ADD_ACTION_REPLY_FAVOR = API_HOST + "AddActivityReplyFavor.aspx"; //添加活动作品点赞

	public static final String ADD_ACTION_REPLY_COMMENT = API_HOST + "AddActivityReplyComment.aspx"; //添加活动评论

	public static final String GetActivityDetailById = API_HOST + "GetActivityDetailByIdV2.aspx"; // 获取通知活动详情

	/**
	 * Message-type labels. These, the user labels and the calendar URIs below are not final, so
	 * any code can reassign them at runtime.
	 */
	public static String MESSAGE_FLAG_TEXT = "TEXT"; // 文本消息
	public static String MESSAGE_FLAG_IMAGE = "IMAGE"; // 图片消息
	public static String MESSAGE_FLAG_AUDIO = "AUDIO"; // 音频消息
	public static String MESSAGE_FLAG_VIDEO = "VIDEO"; // 视频消息

	/**
	 * Read once at class init; System.getProperty returns null when "yxt.chat.host" is not set, so
	 * any use of CHAT_HOST must handle null.
	 */
	public static String CHAT_HOST = System.getProperty("yxt.chat.host");
	public static boolean isOpenVoice;  //是否打开语音播放
	public static String version;

	/**
	 * Paths relative to a storage root, with no host; the REMOTE_* and TITLE_IMAGE_URL fields
	 * below prepend getHost() to the same segments to form full URLs.
	 */
	public static final String OSS_REMOTE_HEADLOGO_URL = "Resource/Upload/HeadLogo/";
	public static final String OSS_TITLE_IMAGE_URL = "Resource/Upload/TitleImage/";
	public static final String OSS_REMOTE_URL = "Resource/Upload/Logo/";
	public static final String OSS_REMOTE_URL_Original = "Upload/";

	public static final String REMOTE_HEADLOGO_URL = getHost() + "Resource/Upload/HeadLogo/";
	public static final String TITLE_IMAGE_URL = getHost() + "Resource/Upload/TitleImage/";
	public static final String REMOTE_URL = getHost() + "Resource/Upload/Logo/";

	public static final String REMOTE_URL_Original = getHost() + "upload/";
	public static final String REMOTE_URL_SMALL = getHost() + "upload/small/";
	public static final String URL_TITLE = getHost();
	/**
	 * Page URLs ending in "id=", so callers append the record id directly; SHARE_URL + 42 gives
	 * ".../html/article.aspx?id=42".
	 */
	public static final String SHARE_URL = getHost() + "html/article.aspx?id=";
	public static final String SCHIIL_Introduction_URL = getHost() + "html/schoolIntroduce.aspx?id=";  //学校简介
	public static final String STUDENT_DOCUMENT = getHost() + "html/studentDocument.aspx?id=";

	public static String NetSchool_ALIPAY_NOTIFY_URL = "";

	/**
	 * Written with the fixed domain rather than getHost(), so neither isDebug nor the "yxt.host"
	 * property changes it.
	 */
	public static final String ALIPAY_NOTIFY_URL = "https://www.school-app.example/Pay/Alipay/notify_url.aspx";

	/**
	 * Computed at class init by calling into Environment, so loading this class queries
	 * external-storage paths; the result is the public DCIM folder followed by "/yxt/".
	 */
	public static final String ALBUM_PATH = Environment
			.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
			.getPath() + "/yxt/";

	/**
	 * Directory that FileFolder.getFileFolder() creates; the concatenation uses the File's string
	 * form of the external storage path.
	 */
	public static final String fileFolder = Environment
			.getExternalStorageDirectory() + "/cn.com.ixvozo.shopping/image";

	public static final String error = "javax.net.ssl.SSLException: Write error: ssl=0x557600fb60: I/O error during system call, Connection reset by peer";


	/**
	 * Returns HOST_DEBUG when isDebug is true, and otherwise the "yxt.host" system property, or
	 * HOST if that property is unset. It is called once for each field that uses it, so each of
	 * those fields reads the property at its own moment of initialization.
	 */
	private static String getHost() {
		if (isDebug) {
			return HOST_DEBUG;
		}
		return System.getProperty("yxt.host", HOST);
	}

	public static final String HOST_DEBUG = "http://203.0.113.10:8080/";

	public static String USER_FLAG_NORMAL = "Normal";  //什么身份都不是
	public static String USER_FLAG_TEACHER = "Teacher";
	public static String USER_FLAG_PARENT = "Parent";
	public static String USER_FLAG_STUDENT = "Student";

	/**
	 * Content URIs of the Android calendar provider's calendars, events and reminders tables.
	 */
	public static String calanderURL ="content://com.android.calendar/calendars";


	public static String calanderEventURL = "content://com.android.calendar/events";

	public static String calanderRemiderURL = "content://com.android.calendar/reminders";

}
