/*
 * Runs a group chat screen over an XMPP multi-user chat room: it joins the room on a background
 * thread, shows the stored conversation from the local database in a list, and sends text,
 * recorded audio and images. Text goes out directly as a JSON message body. Audio and images are
 * first uploaded over HTTP, and the onHttpSuccess callbacks then send a message carrying the
 * server's returned content, chosen by the flag passed to doUploadHttpRequest. Each sent message
 * is appended to listMsg, saved through YXTDBManager and announced with a newMessageSend.action
 * broadcast. Incoming messages, receipts and connection changes arrive as broadcasts that reload
 * listMsg from the database, and the adapter draws each entry by its type and direction.
 */
package cn.com.ixvozo.shopping.yunxiaotong.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import cn.com.ixvozo.library.net.BitmapImpl;
import cn.com.ixvozo.library.utils.JSONResultHandler;
import cn.com.ixvozo.library.utils.LogUtil;
import cn.com.ixvozo.library.utils.NetUtil;
import cn.com.ixvozo.library.utils.StringUtil;
import cn.com.ixvozo.library.utils.ToastManager;
import cn.com.ixvozo.library.utils.ToolUtil;
import cn.com.ixvozo.shopping.R;
import cn.com.ixvozo.shopping.yunxiaotong.BaseActivityYxt;
import cn.com.ixvozo.shopping.yunxiaotong.YxtList.CircleImageView;
import cn.com.ixvozo.shopping.yunxiaotong.YxtList.ShareMessage;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTHeadLogo;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTUploadResult;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTUserInfo;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YxtChatView;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YxtGroup;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YxtMessage;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YxtMessageInfo;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YxtMessageResult;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YxtRoomMember;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YxtUser;
import cn.com.ixvozo.shopping.yunxiaotong.net.CloudClientYXT;
import cn.com.ixvozo.shopping.yunxiaotong.net.ConstantYXT;
import cn.com.ixvozo.shopping.yunxiaotong.net.NetImplYxt;
import cn.com.ixvozo.shopping.yunxiaotong.photo.YXTPhotoViewPagerActivity;
import cn.com.ixvozo.shopping.yunxiaotong.rebuild.YXTTabActivity;
import cn.com.ixvozo.shopping.yunxiaotong.rebuild.activity.MyCameraActivity;
import cn.com.ixvozo.shopping.yunxiaotong.smack.TimeRender;
import cn.com.ixvozo.shopping.yunxiaotong.smack.XmppConnectionTool;
import cn.com.ixvozo.shopping.yunxiaotong.sqllite.YXTDBManager;
import cn.com.ixvozo.shopping.yunxiaotong.util.AsyncLoaderImage;
import cn.com.ixvozo.shopping.yunxiaotong.util.AsyncLoaderImage.ImageCallback;
import cn.com.ixvozo.shopping.yunxiaotong.util.AudioRecorder;
import cn.com.ixvozo.shopping.yunxiaotong.util.BitmapCompress;
import cn.com.ixvozo.shopping.yunxiaotong.util.GlobalDatasYxt;
import cn.com.ixvozo.shopping.yunxiaotong.util.RecordButton;
import cn.com.ixvozo.shopping.yunxiaotong.util.YXTBadgeManager;
import cn.com.ixvozo.shopping.yunxiaotong.util.YXTOpenFireLoginManager;

import com.alibaba.fastjson.JSON;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.SmackException.NoResponseException;
import org.jivesoftware.smack.SmackException.NotConnectedException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.muc.DiscussionHistory;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;

import static cn.com.ixvozo.shopping.yunxiaotong.net.ConstantYXT.REMOTE_HEADLOGO_URL;
import static cn.com.ixvozo.shopping.yunxiaotong.net.ConstantYXT.REMOTE_URL_Original;

@SuppressLint("NewApi")
public class YxtGroupChatActivity extends BaseActivityYxt implements
		OnCompletionListener {

	/**
	 * All four receivers are instances of the same MainReceiver class, which dispatches on the
	 * intent action; they are registered once in initViewAndData and unregistered in onDestroy.
	 */
	private BroadcastReceiver mainReceiver;
	private BroadcastReceiver audioReceiver;
	private BroadcastReceiver xmppReceiver;
	private BroadcastReceiver receiptReceiver;
	private ListView listview;
	private EditText msgEditText;
	private MyAdapter adapter;
	private File audioFile;
	/**
	 * Set from the "filename" extra of the audio.action broadcast, then used to build audioFile
	 * for upload.
	 */
	private String audioFilename;// 录音文件名字
    private String disturb;
	/**
	 * Created in onCreate through initMediaplayer; playAudio resets and reuses this one instance
	 * for every clip, and onDestroy releases it.
	 */
	private MediaPlayer mMediaPlayer = null;
	private String audioTime;// 语音时间
	/**
	 * Holds the most recently written outgoing image; the upload success handlers read its path as
	 * the local copy of the sent picture, so it must be set before an image upload starts.
	 */
	private File picFile;
	private ImageView groupChatInfo;
	private String localPicPath;
	private String senderId;
	private String roomId;
	/**
	 * Static, and so shared by every instance of this activity; onCreate sets it to the part of
	 * the room id before "@", and PATH below is built from it the same way.
	 */
	private static String chatRecordId = null;
	private static String PATH = null;
	/**
	 * Incoming audio clips are downloaded here under their server content name, and the audio
	 * click handler checks this folder before downloading again.
	 */
	private static final String DOWNLOAD_PATH = Environment
			.getExternalStorageDirectory().getPath() + "/Yxt/Record/Download/";
	private String groupName;
	private String mobile;
	private String nickName;
	/**
	 * Overwritten with a fresh UUID before each send; it becomes both the XMPP stanza id and the
	 * local message id.
	 */
	private String messageId;
	/**
	 * top and disturb come from the launching intent; if both are null, the join thread fills them
	 * from the group's database row. Sent messages copy them, with an empty string standing in for
	 * null.
	 */
	private String top;
	private MultiUserChat multiUserChat;
	private MultiUserChatManager multiUserChatManager;
	/**
	 * Replaced by getRoomMember on each successful fetch; the adapter searches it by nickname to
	 * find a member's logo and jid when the message itself lacks them.
	 */
	private List<YxtRoomMember> memberList = new ArrayList<YxtRoomMember>();
	/**
	 * Reassigned per member inside getRoomMember with that member's stored messages, and only the
	 * first entry's head logo is compared with the server's.
	 */
	private List<YxtMessage> userInfo = new ArrayList<YxtMessage>();
	/**
	 * Backing list for MyAdapter. query appends to it, and callers that want a full reload clear
	 * it first, so it holds at most the 100 newest stored messages plus any sent since the last
	 * reload.
	 */
	private List<YxtMessage> listMsg = new ArrayList<YxtMessage>();
	/**
	 * Tracks whether the attachment menu is open; the attach button toggles it and tapping the
	 * text field closes the menu and resets it.
	 */
	private boolean btnFlag = false;
	private String extAudio = "amr";
	private String extPicture = "jpg";
	/**
	 * Taken from the cached user in onCreate; the adapter uses it for outgoing avatars whenever it
	 * is not null.
	 */
	private String myHead = "";
	/**
	 * Filled by getMyHeadLogo's response; the adapter uses it for outgoing avatars only when
	 * myHead is null and the message carries no head logo.
	 */
	private String newMyHead = "";
	/**
	 * Saved in onSaveInstanceState and restored in onCreate and onRestoreInstanceState;
	 * onActivityResult request 0 uploads whatever path it holds and shows an error when it is
	 * empty.
	 */
	private String capturePath = "";
	private ClipboardManager mClipboard = null;
	/**
	 * Set only by joinMultiUserChat: true after the room reports joined, false on any failure.
	 * Text sends and the upload success handlers do nothing while it is false.
	 */
	private Boolean groupLogin = false;// 群登录标示
    /**
     * Set by query once more than 100 stored messages exist, so that scrolling to the top shows a
     * hint to use the chat history instead.
     */
    private Boolean overflow = false;
	/**
	 * Cleared by the first handler message 0, which query posts; after that every onResume
	 * refetches the room member list.
	 */
	private Boolean isfrist = true;
	/**
	 * Runs on the thread that created the activity, so list updates posted here can touch the
	 * adapter.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Posted by query after it has filled listMsg, so the list redraws on the UI thread
			// and later resumes know the first load is done.
			case 0:
				adapter.notifyDataSetChanged();
				isfrist = false;
				break;
			// Appends a single message, but only when its user id matches this room, so messages
			// for other rooms are dropped.
			case 1:
				YxtMessage m = (YxtMessage) msg.obj;
				if (roomId.equals(m.getUserid())) {
					listMsg.add(m);
					adapter.notifyDataSetChanged();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Order matters: the intent extras and the room id must be read before PATH is built, the
	 * layout must be set before any findViewById, and getRoomMember runs before initViewAndData
	 * creates the adapter; its query only fills the list when the network reply arrives later.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 进入界面时隐藏软键盘
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// After the process was recreated, a login is requested and any saved camera capture path
		// is uploaded at once; this runs before roomId and PATH are set from the new intent.
		if (savedInstanceState != null) {
			capturePath = savedInstanceState.getString("capturePath");
			YXTOpenFireLoginManager.getInstance(getContext()).loginOpenfire(
					true);
			if (capturePath != null && !capturePath.equalsIgnoreCase("")) {
				uploadImageAndSend(capturePath);
			}
		}
		senderId = getIntent().getStringExtra("USERID");
		roomId = getIntent().getStringExtra("groupId");
		groupName = getIntent().getStringExtra("groupName");
        top = getIntent().getStringExtra("top");
		disturb = getIntent().getStringExtra("disturb");
		myHead = GlobalDatasYxt.getUser(this).getHeadlogo();
		setContentView(R.layout.y_formclient);
		chatRecordId = roomId.split("@")[0];
		PATH = Environment.getExternalStorageDirectory().getPath()
				+ "/Yxt/chatRecord/" + chatRecordId + "/";
		LogUtil.e("yxtClientActivity", "聊天记录ID= " + PATH);
		// If starting or stopping the trial recorder throws, the record button never receives an
		// AudioRecorder, because setAudioRecord comes after those calls in the same try block.
		try {// 检测权限(录音权限)
			AudioRecorder audioRecorder = new AudioRecorder();
			audioRecorder.ready();
			audioRecorder.start();
			audioRecorder.stop();
			RecordButton pressSound = (RecordButton) findViewById(R.id.press_sound);
			pressSound.setAudioRecord(new AudioRecorder());
		} catch (Exception e1) {
			ToastManager.showToast(this, "请在权限管理中打开录音权限");
		}
		GlobalDatasYxt.setCLIENT(true);
		// The completion listener must be attached after initMediaplayer, since that method may
		// replace the player instance.
		initMediaplayer();
		mMediaPlayer.setOnCompletionListener(this);
		listview = (ListView) findViewById(R.id.formclient_listview);
		getMyHeadLogo();// 获取自己头像
		// Joining the room is a blocking network call, so it runs off the UI thread; the nickname
		// sent to the room is the user's name, a "+", and the mobile number.
		new Thread() {
			@Override
			public void run() {
				mobile = GlobalDatasYxt.getUser(getContext()).getMobile();
				nickName = GlobalDatasYxt.getUser(getContext()).getName();
				String nickname = nickName + "+" + mobile;
				joinMultiUserChat(nickname, roomId, null);

				// Only when neither flag was passed in, the group's first database row supplies
				// them; an empty result leaves both null.
				if(top == null && disturb == null){
					List<YxtGroup> data = YXTDBManager.getInstance(
							YxtGroupChatActivity.this).
							G_query(roomId);
					if(data.size() != 0){
						top = data.get(0).getTop();
						disturb = data.get(0).getDisturb();
					}
				}
			}
		}.start();
		// getRoomMember is asynchronous; its success callback clears listMsg and repopulates it
		// with query, which relies on listview already being found above.
		getRoomMember();
		initViewAndData();
	}

	/**
	 * Fetches the current user's profile by upper-cased user id; on success the returned head logo
	 * is written back into the cached user under "key_user" and mirrored into newMyHead. Errors
	 * are ignored, and nothing is requested when no user is cached.
	 */
	private void getMyHeadLogo() {
		YxtUser user = GlobalDatasYxt.getUser(this);
		if (user != null) {
			final String userID = user.getUserid().toUpperCase();
			CloudClientYXT.doHttpRequest(
					this,
					ConstantYXT.GET_USERINFO,
					NetImplYxt.getInstance().getPostStrWithGetUser(
							userID),
					null, new JSONResultHandler() {

						@Override
						public void onSuccess(String response) {
							YXTUserInfo userInfo = JSON.parseObject(response,
									YXTUserInfo.class);
							if (userInfo != null) {
								String headLogo = userInfo.getHeadlogo();
								YxtUser user = GlobalDatasYxt
										.getUser(YxtGroupChatActivity.this);
								user.setHeadlogo(headLogo);
								GlobalDatasYxt.getCache(
										YxtGroupChatActivity.this).put(
										"key_user", user);
								newMyHead = GlobalDatasYxt
										.getUser(YxtGroupChatActivity.this)
										.getHeadlogo();
							}

						}

						@Override
						public void onError(String errorMessage) {
						}
					});
		}

	}

	/**
	 * Can run more than once: the connection-change broadcast calls it again. Receiver
	 * registration and the bitmap cache are guarded by null checks, but listeners and a new
	 * adapter are set up again on every call.
	 */
	private void initViewAndData() {
		initTitle(groupName);
		groupChatInfo = (ImageView) findViewById(R.id.iv_group_info);
		groupChatInfo.setVisibility(View.VISIBLE);
		groupChatInfo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("groupId", roomId);
				intent.putExtra("groupName", groupName);
				intent.setClass(YxtGroupChatActivity.this,
						YxtGroupInfoActivity.class);
				startActivity(intent);
			}
		});
		RelativeLayout btnBack = (RelativeLayout) findViewById(R.id.btn_back);
		// Resets the room's unread badge to zero and refreshes the tab badge, then hides the
		// keyboard before finishing.
		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				YXTBadgeManager.getInstance().updateCount(roomId, 0);
				YXTTabActivity.updateBadge();
				View view = getWindow().peekDecorView();// 隐藏键盘
				if (view != null) {
					InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					inputmanger.hideSoftInputFromWindow(view.getWindowToken(),
							0);
				}
				finish();
			}
		});
		// The null check on mainReceiver keeps repeated calls from registering the receivers
		// twice; audio.action uses LocalBroadcastManager, the other three use the global
		// registerReceiver, and onDestroy must unregister each through the matching manager.
		if (mainReceiver == null) {
			mainReceiver = new MainReceiver();
			audioReceiver = new MainReceiver();
			xmppReceiver = new MainReceiver();
			receiptReceiver = new MainReceiver();
			registerReceiver(mainReceiver, new IntentFilter("newMessage.action"));// 新消息接收广播
			LocalBroadcastManager.getInstance(this).registerReceiver(audioReceiver, new IntentFilter("audio.action"));// 录音广播
			registerReceiver(xmppReceiver, new IntentFilter(
					"XMPPconnection.action"));// 网络状态变化广播
			registerReceiver(receiptReceiver, new IntentFilter("receipt.action"));
		}
		// The cache is static and starts here, so getDiskBitmap must not run before the first call
		// to this method.
		if (bitmapCache == null) {
			bitmapCache = new HashMap<String, SoftReference<Bitmap>>();
		}
		// Always scrolls to the newest row when data changes; setSelection moves to the last
		// current position, which is -1 while the list is still empty.
		listview.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		adapter = new MyAdapter(YxtGroupChatActivity.this);
		listview.setAdapter(adapter);
		listview.setSelection(listview.getAdapter().getCount() - 1);
		listview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				View view = getWindow().peekDecorView();// 隐藏键盘
				if (view != null) {
					InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
			}
		});
        // When scrolling stops with the first row visible and query has trimmed the history to 100
        // entries, a toast tells the user where to find older messages.
        listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case SCROLL_STATE_IDLE:
                        if (listview.getFirstVisiblePosition() == 0 && overflow) {
                            showToast("查看更多请到聊天记录");
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {

            }
        });
		msgEditText = (EditText) findViewById(R.id.formclient_text);
		msgEditText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				LinearLayout menu = (LinearLayout) findViewById(R.id.bottom_menu);
				menu.setVisibility(View.GONE);
				btnFlag = false;
			}
		});
		// Each tap flips the bottom menu between visible and gone and keeps btnFlag in step.
		Button btattach = (Button) findViewById(R.id.formclient_btattach);
		btattach.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				LinearLayout menu = (LinearLayout) findViewById(R.id.bottom_menu);
				if (!btnFlag) {
					menu.setVisibility(View.VISIBLE);
					btnFlag = true;
				} else {
					menu.setVisibility(View.GONE);
					btnFlag = false;
				}
			}
		});
		// Request code 0 opens the in-app camera; onActivityResult then uploads capturePath.
		// Without mounted external storage only a toast is shown.
		LinearLayout takePhoto = (LinearLayout) findViewById(R.id.take_photo);
		takePhoto.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String state = Environment.getExternalStorageState();
				if (state.equals(Environment.MEDIA_MOUNTED)) {
					Intent intent = new Intent(YxtGroupChatActivity.this,
							MyCameraActivity.class);
					startActivityForResult(intent, 0);
				} else {
					showToast("SD卡无效");
				}
			}
		});
		// Request code 1 opens the system image picker; onActivityResult resolves the picked URI
		// to a file path through MediaStore.
		LinearLayout getPhoto = (LinearLayout) findViewById(R.id.get_photo);
		getPhoto.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				intent.setDataAndType(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(intent, 1);
			}
		});
		// Switches the input bar to voice mode and hides the keyboard; the text button below
		// reverses this and toggles the keyboard.
		Button sound = (Button) findViewById(R.id.formclient_sound_button);
		sound.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				RelativeLayout textView = (RelativeLayout) findViewById(R.id.send_text);
				LinearLayout soundView = (LinearLayout) findViewById(R.id.send_sound);
				textView.setVisibility(View.GONE);
				soundView.setVisibility(View.VISIBLE);
				View view = getWindow().peekDecorView();// 隐藏键盘
				if (view != null) {
					InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					inputmanger.hideSoftInputFromWindow(view.getWindowToken(),
							0);
				}
			}
		});
		Button text = (Button) findViewById(R.id.formclient_text_button);
		text.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				RelativeLayout textView = (RelativeLayout) findViewById(R.id.send_text);
				LinearLayout soundView = (LinearLayout) findViewById(R.id.send_sound);
				textView.setVisibility(View.VISIBLE);
				soundView.setVisibility(View.GONE);
				msgEditText.requestFocus();
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});
		// Sends on the IME send action only. Every path returns true, so the editor action is
		// always reported as handled.
		msgEditText.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEND) {
					String msg = msgEditText.getText().toString();
					// While the room is not joined nothing is sent, no toast appears and the typed
					// text stays in the field.
					if (groupLogin) {// 群登陆成功之前不能发送
						if (msg.length() > 0) {
							// The body is a JSON object with "type" and "content" keys; audio and
							// image sends use the same shape with different types.
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("type", "TEXT");
							map.put("content", msg);
							String jason = StringUtil.hashMapToJson(map);
							org.jivesoftware.smack.packet.Message message = new org.jivesoftware.smack.packet.Message();
							message.setBody(jason);
							message.setType(org.jivesoftware.smack.packet.Message.Type.groupchat);
							message.setTo(roomId);
							// The same UUID goes into the stanza and the local record, so later
							// receipts can match the stored message by id.
							messageId = UUID.randomUUID().toString();
							message.setStanzaId(messageId);
							// Sending needs both a network and a connected XMPP connection. If the
							// connection is down, a new login is requested unless the user has
							// quit; each failure returns early with a toast.
							if (NetUtil.checkNet(getContext())) {
								if (XmppConnectionTool.getConnection()
										.isConnected()) {// 连接是否建立
									try {
										multiUserChat.sendMessage(message);// 发送数据到服务器-
										YxtMessage m = new YxtMessage();
										m.setMyname(senderId);
										m.setUserid(roomId);
										m.setUserName(groupName);
										m.setMsg(msg);
										m.setType("TEXT");
										SimpleDateFormat sdf = new SimpleDateFormat(
												"yyyy-MM-dd HH:mm:ss");
										Date now = new Date(
												System.currentTimeMillis());
										String newtime = sdf.format(now);
										m.setDate(newtime);
										m.setFrom("OUT");
										m.setHeadlogo(myHead);
										m.setMessageId(messageId);
										// A new outgoing message is stored with status "false"
										// until a receipt updates it; receipt.action reloads the
										// list from the database.
										m.setStatus("false");
										m.chatItemState = "";
										m.setNickname(nickName);
										if (top != null) {
											m.setTop(top);
										} else {
											m.setTop("");
										}
										if (disturb != null) {
											m.setDisturb(disturb);
										} else {
											m.setDisturb("");
										}
										// The local record is shown and saved only after
										// sendMessage returned without throwing.
										listMsg.add(m);
										adapter.notifyDataSetChanged();
										YXTDBManager.getInstance(
												YxtGroupChatActivity.this).M_add(
												m);
                                        // C_groupInfo tells whether a conversation summary row
                                        // exists for this user and room: an existing row is
                                        // updated with the latest text, time and logo, otherwise a
                                        // new YxtChatView row is added.
                                        if (YXTDBManager.getInstance(
                                                getContext()).C_groupInfo(
                                                senderId, roomId).size() != 0) {

                                            YXTDBManager.getInstance(
                                                    getContext()).C_upMessageData(
                                                    roomId, groupName, nickName,
                                                    msg, newtime, "TEXT", myHead, "");
                                        } else {
                                            YxtChatView messages = new YxtChatView();
                                            messages.myname = senderId;
                                            messages.userid = roomId;
                                            messages.userName = groupName;
                                            messages.nickName = nickName;
                                            messages.msg = msg;
                                            messages.date = newtime;
                                            messages.type = "TEXT";
                                            messages.headlogo = myHead;
                                            messages.chatItemState = "";
                                            if (top != null) {
                                                m.setTop(top);
                                            } else {
                                                m.setTop("");
                                            }
                                            if (disturb != null) {
                                                m.setDisturb(disturb);
                                            } else {
                                                m.setDisturb("");
                                            }
                                            YXTDBManager.getInstance(
                                                    getContext()).C_add(
                                                    messages);
                                        }
										// Other screens learn about the sent message from this
										// broadcast, which carries the full YxtMessage as a
										// serializable extra.
										Intent intent = new Intent(
												"newMessageSend.action");
										Bundle bundle = new Bundle();
										bundle.putSerializable("message", m);
										intent.putExtras(bundle);
										sendBroadcast(intent);
									} catch (NotConnectedException e) {
										e.printStackTrace();
										showToast("发送失败..");
										return true;
									}
								} else {// 未连接则重新登录
									// Reconnects only when the user has not quit, but the message
									// itself is not queued; the user must send it again.
									if (!GlobalDatasYxt.isUserQuit()) {
										YXTOpenFireLoginManager.getInstance(
												YxtGroupChatActivity.this)
												.loginOpenfire(true);
									}
									showToast("发送失败..");
									return true;
								}
							} else {
								showToast("发送失败..");
								return true;
							}
						} else {
							Toast.makeText(YxtGroupChatActivity.this, "请输入信息",
									Toast.LENGTH_SHORT).show();
						}
						// Failures returned earlier, so the field is cleared only after a
						// successful send or after the empty-input toast.
						msgEditText.setText("");
					}

				}
				return true;
			}
		});
	}

    /**
	 * 获取群聊成员信息
	 */
	private void getRoomMember() {
		String roomid = roomId.split("@")[0].toUpperCase();
		CloudClientYXT.doHttpRequest(
				this,
				ConstantYXT.GetRoomMember,
				NetImplYxt.getInstance()
						.getRoomMember(roomid),
				null, new JSONResultHandler() {

					@Override
					public void onSuccess(String response) {
						YxtMessageResult messageResult = JSON.parseObject(
								response, YxtMessageResult.class);
						int status = messageResult.getStatus();
						// Only status 1 with a non-empty member list changes anything; other
						// responses and errors leave the members and messages as they were.
						if (status == 1) {
							String content = messageResult.getContent();
							List<YxtRoomMember> data = JSON.parseArray(content,
									YxtRoomMember.class);
							if (!ToolUtil.isListEmpty(data)) {
								// The member list is replaced first, so that query, which reloads
								// listMsg from the database, and the adapter redraw see the new
								// members.
								memberList.clear();
								memberList.addAll(data);
								listMsg.clear();
								query(senderId, roomId);
								// For each member, the stored messages under that member's name
								// are looked up and, when the first one's head logo differs from
								// the server logo, the stored logo is updated.
								for (int i = 0; i < data.size(); i++) {
									// 本地头像与服务器不一致时更新
									userInfo = YXTDBManager.getInstance(
											YxtGroupChatActivity.this).M_userInfo(
											data.get(i).getName());
									if (null != userInfo && !(data.get(i)
											.getLogo()).equals(userInfo.get(0)
											.getHeadlogo())) {
										YXTDBManager.getInstance(
												YxtGroupChatActivity.this)
												.M_setHeadLogo(
														data.get(i).getName(),
														data.get(i).getLogo());
									}
								}

							}
						}
					}

					@Override
					public void onError(String errorMessage) {
					}
				});
	}

    /**
	 * 加入会议室
	 *
	 * @param nickname
	 *            用户昵称
	 * @param roomId
	 *            会议室名
	 * @param password
	 *            密码
	 */
	public MultiUserChat joinMultiUserChat(String nickname, String roomId,
			String password) {
		// Returns null when no connection exists or on an XMPPException; otherwise returns the
		// room object even if joining failed, and callers check groupLogin instead.
		if (XmppConnectionTool.getConnection() == null)
			return null;
		try {
			// 使用XMPPConnection创建一个MultiUserChat窗口
			multiUserChatManager = MultiUserChatManager
					.getInstanceFor(XmppConnectionTool.getConnection());
			multiUserChat = multiUserChatManager.getMultiUserChat(roomId);
			// 不接收历史记录
			DiscussionHistory history = new DiscussionHistory();
			// A limit of zero characters asks the server to send no earlier messages on join; the
			// list is built from the local database instead.
			history.setMaxChars(0);
			try {
				if (XmppConnectionTool.getConnection().isConnected()) {
					// Joins with Smack's default reply timeout; a disconnected connection only
					// produces a toast, and the isJoined check below then marks the login as
					// failed.
					multiUserChat.join(nickname, password, history,
							SmackConfiguration.getDefaultPacketReplyTimeout());
				}else{
					showToast("openfire未连接");
				}
			} catch (NoResponseException e) {
				e.printStackTrace();
				// Compares only the text before the first period of the exception message, showing
				// a timeout toast when it matches the no-response wording.
				String roerrmsg = e.getMessage().split("\\.")[0];
				if (roerrmsg
						.equals("No response received within reply timeout")) {
					ToastManager.showToast(this, "登录超时");
				}
			} catch (NotConnectedException e) {
				e.printStackTrace();
			}
			// 是否加入成功
			if (multiUserChat.isJoined()) {
				Log.e("liqiang", "会议室【" + roomId + "】加入成功........");
				groupLogin = true;
			} else {
				ToastManager.showToast(this, "登录群失败！");
				groupLogin = false;
			}
		} catch (XMPPException e) {
			e.printStackTrace();
			String errmsg = e.getMessage();
			// The exception message decides the toast: a nickname conflict, or
			// registration-required, which also closes the screen as the user is no longer a
			// member.
			if (errmsg.equals("XMPPError: conflict - cancel")) {
				ToastManager.showToast(this, "无法加入群聊天，您的昵称重名请修改");
			} else if (errmsg
					.equals("XMPPError: registration-required - auth")) {
				ToastManager.showToast(this, "已被移出该群!");
				finish();
			} else {
				ToastManager.showToast(this, "登录群失败！");
			}
			groupLogin = false;
			return null;

		}
		return multiUserChat;
	}

	/**
	 * Loads every stored message between me and you, marks each "unread" one as "read" in the
	 * database, then appends to listMsg without clearing it, so callers wanting a fresh list clear
	 * it first.
	 */
	public void query(String me, String you) {
		List<YxtMessage> msgs = YXTDBManager.getInstance(this).M_query(me,
				you);
		for(int i = 0;i< msgs.size();i++){
			if(msgs.get(i).getStatus().equals("unread")){
				YXTDBManager.getInstance(getContext()).M_upMessageData(msgs.get(i).getMessageId(),
						"read");
			}
		}
        // Only the newest 100 are shown; for example 130 stored messages give start 30, so indices
        // 30 to 129 are added and overflow turns true.
        if(msgs.size()>100){
            int start = msgs.size() - 100;
            for (int i = start; i < msgs.size(); i++) {
                listMsg.add(msgs.get(i));
            }
            overflow = true;
        }else {
            for (int i = 0; i < msgs.size(); i++) {
                listMsg.add(msgs.get(i));
            }
        }
		// With more than 8 messages the list stacks from the bottom, so the newest rows sit
		// against the input bar.
		if(msgs.size() > 8){
			listview.setStackFromBottom(true);
		}else{
			listview.setStackFromBottom(false);
		}
		// The redraw is posted to the handler instead of called here, because query is also
		// reached from network callbacks.
		handler.sendEmptyMessage(0);
	}

	/**
	 * Request 0 is the camera, request 1 the image picker, and result code 512 carries a ready
	 * image path in the "localPicPath" extra; any other result is ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 0:// 拍照转发
				if (capturePath != null
						&& !capturePath.equalsIgnoreCase("")) {
					uploadImageAndSend(capturePath);// 拍照完成 上传并发送图片
				} else {
					ToastManager.showToast(this, "照片保存出错，请重新拍摄");
				}
				break;
			case 1:// 选择相册图片转发
				// Resolves the picked URI through the content resolver's DATA column to a file
				// path; the cursor is assumed to have at least one row.
				Uri uri = data.getData();
				ContentResolver cr = this.getContentResolver();
				Cursor c = cr.query(uri, null, null, null, null);
				c.moveToFirst();
				localPicPath = c
						.getString(c.getColumnIndex(MediaStore.Images.Media.DATA));
				c.close();
				// An empty or null path shows the storage toast. A file that decodes to null or
				// runs out of memory shows "image too large".
				if (localPicPath != null && !localPicPath.equalsIgnoreCase("")) {
					Bitmap bm = null;
					try {
						bm = BitmapFactory.decodeFile(localPicPath);
					} catch (OutOfMemoryError e) {
						LogUtil.e("BITMAP", "内存溢出");
					}
					if(bm != null)
					{
						// The compressed bitmap is written as quality-100 JPEG under PATH with a
						// random UUID name, and picFile keeps it for the success handler of flag
						// 2.
						bm = BitmapCompress.comp(bm);// 压缩
						picFile = new File(PATH, UUID.randomUUID().toString()
								+ "." + extPicture);
						try {
							if (Environment.getExternalStorageState().equals(
									Environment.MEDIA_MOUNTED)) {
								if (!picFile.getParentFile().exists()) {
									picFile.getParentFile().mkdirs();
								}
								BufferedOutputStream bos = new BufferedOutputStream(
										new FileOutputStream(picFile));
								bm.compress(CompressFormat.JPEG, 100,// 100是质量
										bos);
								bos.flush();
								bos.close();
								// 上传图片
								doUploadHttpRequest(2,
										ConstantYXT.UPLOAD_URL,
										NetImplYxt.getInstance()
												.getPostStrWithUploadYxt(
														extPicture), picFile,
										"正在发送..", true);
							} else {
								showToast("保存失败，SD卡无效");
							}
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					else
					{
						ToastManager.showToast(getContext(),"图片过大");
					}
					
				} else {
					ToastManager.showToast(this, "保存失败，SD卡无效");
				}
				break;
			}
		}else if(resultCode==512){
			if(data!=null){
				String localPicPath = data.getStringExtra("localPicPath");
				uploadImageAndSend(localPicPath);
			}
		}
	}



	/**
	 * Downloads an incoming audio clip into DOWNLOAD_PATH under its content name with flag 0;
	 * onHttpSuccess(int, File) then plays it.
	 */
	private void doDownLoad(String id) throws IOException {
		System.out.println(id);
		if (!isInDownloadDir(new File(DOWNLOAD_PATH + id))) {
			return;
		}
		doDownloadHttpRequest(0, ConstantYXT.FILE_HOST + id,
				DOWNLOAD_PATH + id, "播放..", true);
	}

	/**
	 * Resolves both paths canonically and requires the file to lie under the download folder; for
	 * example an id of "../x" resolves outside it, so doDownLoad returns without downloading.
	 */
	private static boolean isInDownloadDir(File file) throws IOException {
		String base = new File(DOWNLOAD_PATH).getCanonicalPath() + File.separator;
		return file.getCanonicalPath().startsWith(base);
	}

	/**
	 * Flag 0 here is the audio download from doDownLoad; it shares the number with the audio
	 * upload flag but arrives through this File overload.
	 */
	@Override
	protected void onHttpSuccess(int flag, File response) {
		switch (flag) {
		case 0:
			String path = response.getPath();
			playAudio(path);
			break;
		default:
			break;
		}
	}

	/**
	 * Releases any earlier player before creating a new one, so only one MediaPlayer is held at a
	 * time.
	 */
	private void initMediaplayer() {
		if (mMediaPlayer != null) {
			mMediaPlayer.reset();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		mMediaPlayer = new MediaPlayer();
	}

	@Override
	public void onCompletion(MediaPlayer mediaplayer) {
		stopMusic();
	}

	/**
	 * Each call resets the shared player, so starting a clip stops whatever was playing; an
	 * IOException only logs and leaves the player reset.
	 */
	private void playAudio(String path) {
		try {
			mMediaPlayer.reset();
			File file = new File(path);
			FileInputStream fis = new FileInputStream(file);
			// The stream is closed right after setDataSource in a finally block, so a failed
			// setDataSource does not leak the stream.
			try {
				mMediaPlayer.setDataSource(fis.getFD());
			} finally {
				fis.close();
			}
			mMediaPlayer.prepare();
			mMediaPlayer.start();
			mMediaPlayer.setLooping(false);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Called from onCompletion; stop is only called while the player is still playing.
	 */
	private void stopMusic() {
		if (mMediaPlayer != null && mMediaPlayer.isPlaying())
			mMediaPlayer.stop();
	}

	/**
	 * Handles upload replies by flag: 0 is the recorded audio from MainReceiver, 1 is the camera
	 * or returned image from uploadImageAndSend, and 2 is the gallery image from onActivityResult.
	 * Each sends the uploaded content as a group message and records it locally like a text send.
	 */
	@Override
	protected void onHttpSuccess(int flag, String response) {
		switch (flag) {
		case 0:// 发送录音消息
			YXTUploadResult uploadResult = JSON.parseObject(response,
					YXTUploadResult.class);
			// Nothing happens unless the reply parses and the room is joined; a non-1 status shows
			// the failure toast.
			if (uploadResult != null && groupLogin) {
				if (uploadResult.getStatus() == 1) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("type", "AUDIO");
					map.put("content", uploadResult.getContent());
					// The recording length from the audio.action broadcast goes into the body and
					// into the message tip, which the adapter parses as a whole number of seconds.
					map.put("length", audioTime);
					String jason = StringUtil.hashMapToJson(map);
					org.jivesoftware.smack.packet.Message message = new org.jivesoftware.smack.packet.Message();
					message.setBody(jason);
					messageId = UUID.randomUUID().toString();
					message.setStanzaId(messageId);
					if (NetUtil.checkNet(getContext())) {
						if (XmppConnectionTool.getConnection().isConnected()) {// 连接是否建立
							try {
								multiUserChat.sendMessage(message);// 发送数据到服务器-
								YxtMessage m = new YxtMessage();
								m.setMyname(senderId);
								m.setUserid(roomId);
								m.setUserName(groupName);
								// For audio the stored msg is the server content name, so outgoing
								// playback later reads PATH plus that name.
								m.setMsg(uploadResult.getContent());
								m.setType("AUDIO");
								m.setTip(audioTime);
								SimpleDateFormat sdf = new SimpleDateFormat(
										"yyyy-MM-dd HH:mm:ss");
								Date now = new Date(
										System.currentTimeMillis());
								String newtime = sdf.format(now);
								m.setDate(newtime);
								m.setFrom("OUT");
								m.setHeadlogo(myHead);
								m.setMessageId(messageId);
								m.setStatus("false");
								m.chatItemState = "";
								m.setNickname(nickName);
								if (top != null) {
									m.setTop(top);
								} else {
									m.setTop("");
								}
								if (disturb != null) {
									m.setDisturb(disturb);
								} else {
									m.setDisturb("");
								}
								// Same order as a text send: show, save, update or add the
								// conversation summary, then broadcast newMessageSend.action.
								listMsg.add(m);
								adapter.notifyDataSetChanged();
								YXTDBManager.getInstance(this).M_add(m);
								if (YXTDBManager.getInstance(
										getContext()).C_groupInfo(
										senderId, roomId).size() != 0) {

									YXTDBManager.getInstance(getContext())
											.C_upMessageData(
													roomId, groupName,
													nickName,
													uploadResult.getContent(), newtime,
													"AUDIO", myHead, "");
								} else {
									YxtChatView messages = new YxtChatView();
									messages.myname = senderId;
									messages.userid = roomId;
									messages.userName = groupName;
									messages.nickName = nickName;
									messages.msg = uploadResult.getContent();
									messages.date = newtime;
									messages.type = "AUDIO";
									messages.headlogo = myHead;
									messages.chatItemState = "";
                                    if (top != null) {
                                        m.setTop(top);
                                    } else {
                                        m.setTop("");
                                    }
                                    if (disturb != null) {
                                        m.setDisturb(disturb);
                                    } else {
                                        m.setDisturb("");
                                    }
									YXTDBManager.getInstance(getContext())
											.C_add(messages);
								}
								Intent intent = new Intent(
										"newMessageSend.action");
								Bundle bundle = new Bundle();
								bundle.putSerializable("message", m);
								intent.putExtras(bundle);
								sendBroadcast(intent);
							} catch (NotConnectedException e) {
								e.printStackTrace();
								showToast("发送失败..");
							}
						} else {// 未连接则重新登录
							if (!GlobalDatasYxt.isUserQuit()) {
								YXTOpenFireLoginManager.getInstance(this)
										.loginOpenfire(true);
							}
						}
					}
				} else {
					showToast("发送失败..");
				}
				// The recorded file is renamed into PATH under the server content name, matching
				// the PATH plus msg lookup used when an outgoing clip is tapped; this runs after
				// the status branch.
				audioFile.renameTo(new File(PATH + uploadResult.getContent()));
			}
			break;
		// Unlike audio, the local record stores picFile's path, not the server content, so
		// outgoing images display from disk.
		case 1:// 照片转发
			YXTUploadResult uploadResult1 = JSON.parseObject(response,
					YXTUploadResult.class);
			if (uploadResult1 != null && groupLogin) {
				if (uploadResult1.getStatus() == 1) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("type", "IMAGE");
					map.put("content", uploadResult1.getContent());
					String jason = StringUtil.hashMapToJson(map);
					org.jivesoftware.smack.packet.Message message = new org.jivesoftware.smack.packet.Message();
					message.setBody(jason);
					messageId = UUID.randomUUID().toString();
					message.setStanzaId(messageId);
					if (NetUtil.checkNet(getContext())) {
						if (XmppConnectionTool.getConnection().isConnected()) {// 连接是否建立
							try {
								multiUserChat.sendMessage(message);// 发送数据到服务器-
								YxtMessage m = new YxtMessage();
								m.setMyname(senderId);
								m.setUserid(roomId);
								m.setUserName(groupName);
								m.setMsg(picFile.getPath());
								m.setType("IMAGE");
								SimpleDateFormat sdf = new SimpleDateFormat(
										"yyyy-MM-dd HH:mm:ss");
								Date now = new Date(
										System.currentTimeMillis());
								String newtime = sdf.format(now);
								m.setDate(newtime);
								m.setFrom("OUT");
								m.setHeadlogo(myHead);
								m.setMessageId(messageId);
								m.setStatus("false");
								m.chatItemState = "";
								m.setNickname(nickName);
								if (top != null) {
									m.setTop(top);
								} else {
									m.setTop("");
								}
								if (disturb != null) {
									m.setDisturb(disturb);
								} else {
									m.setDisturb("");
								}
								listMsg.add(m);
								adapter.notifyDataSetChanged();
								YXTDBManager.getInstance(this).M_add(m);
								if (YXTDBManager.getInstance(
										getContext()).C_groupInfo(
										senderId, roomId).size() != 0) {

									YXTDBManager.getInstance(getContext())
											.C_upMessageData(
													roomId, groupName,
													nickName, picFile.getPath(), newtime,
													"IMAGE", myHead, "");
								} else {
									YxtChatView messages = new YxtChatView();
									messages.myname = senderId;
									messages.userid = roomId;
									messages.userName = groupName;
									messages.nickName = nickName;
									messages.msg = picFile.getPath();
									messages.date = newtime;
									messages.type = "IMAGE";
									messages.headlogo = myHead;
									messages.chatItemState = "";
                                    if (top != null) {
                                        m.setTop(top);
                                    } else {
                                        m.setTop("");
                                    }
                                    if (disturb != null) {
                                        m.setDisturb(disturb);
                                    } else {
                                        m.setDisturb("");
                                    }
									YXTDBManager.getInstance(getContext())
											.C_add(messages);
								}
								Intent intent = new Intent(
										"newMessageSend.action");
								Bundle bundle = new Bundle();
								bundle.putSerializable("message", m);
								intent.putExtras(bundle);
								sendBroadcast(intent);
							} catch (NotConnectedException e) {
								e.printStackTrace();
								showToast("发送失败..");
							}
						} else {// 未连接则重新登录
							if (!GlobalDatasYxt.isUserQuit()) {
								YXTOpenFireLoginManager.getInstance(this)
										.loginOpenfire(true);
							}
						}
					}
				} else {
					showToast("发送失败..");
				}
			}
			break;
		// Same steps as flag 1, for an image chosen from the gallery and written to picFile in
		// onActivityResult.
		case 2:// 选择相册转发
			YXTUploadResult uploadResult2 = JSON.parseObject(response,
					YXTUploadResult.class);
			if (uploadResult2 != null && groupLogin) {
				if (uploadResult2.getStatus() == 1) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("type", "IMAGE");
					map.put("content", uploadResult2.getContent());
					String jason = StringUtil.hashMapToJson(map);
					org.jivesoftware.smack.packet.Message message = new org.jivesoftware.smack.packet.Message();
					message.setBody(jason);
					messageId = UUID.randomUUID().toString();
					message.setStanzaId(messageId);
					if (NetUtil.checkNet(getContext())) {
						if (XmppConnectionTool.getConnection().isConnected()) {// 连接是否建立
							try {
								multiUserChat.sendMessage(message);// 发送数据到服务器-
								YxtMessage m = new YxtMessage();
								m.setMyname(senderId);
								m.setUserid(roomId);
								m.setUserName(groupName);
								m.setMsg(picFile.getPath());
								m.setType("IMAGE");
								SimpleDateFormat sdf = new SimpleDateFormat(
										"yyyy-MM-dd HH:mm:ss");
								Date now = new Date(
										System.currentTimeMillis());
								String newtime = sdf.format(now);
								m.setDate(newtime);
								m.setFrom("OUT");
								m.setHeadlogo(myHead);
								m.setMessageId(messageId);
								m.setStatus("false");
								m.chatItemState = "";
								m.setNickname(nickName);
								if (top != null) {
									m.setTop(top);
								} else {
									m.setTop("");
								}
								if (disturb != null) {
									m.setDisturb(disturb);
								} else {
									m.setDisturb("");
								}
								listMsg.add(m);
								adapter.notifyDataSetChanged();
								YXTDBManager.getInstance(this).M_add(m);
								if (YXTDBManager.getInstance(
										getContext()).C_groupInfo(
										senderId, roomId).size() != 0) {

									YXTDBManager.getInstance(getContext())
											.C_upMessageData(
													roomId, groupName,
													nickName, picFile.getPath(), newtime,
													"IMAGE", myHead, "");
								} else {
									YxtChatView messages = new YxtChatView();
									messages.myname = senderId;
									messages.userid = roomId;
									messages.userName = groupName;
									messages.nickName = nickName;
									messages.msg = picFile.getPath();
									messages.date = newtime;
									messages.type = "IMAGE";
									messages.headlogo = myHead;
									messages.chatItemState = "";
                                    if (top != null) {
                                        m.setTop(top);
                                    } else {
                                        m.setTop("");
                                    }
                                    if (disturb != null) {
                                        m.setDisturb(disturb);
                                    } else {
                                        m.setDisturb("");
                                    }
									YXTDBManager.getInstance(getContext())
											.C_add(messages);
								}
								Intent intent = new Intent(
										"newMessageSend.action");
								Bundle bundle = new Bundle();
								bundle.putSerializable("message", m);
								intent.putExtras(bundle);
								sendBroadcast(intent);
							} catch (NotConnectedException e) {
								e.printStackTrace();
								showToast("发送失败..");
							}
						} else {// 未连接则重新登录
							if (!GlobalDatasYxt.isUserQuit()) {
								YXTOpenFireLoginManager.getInstance(this)
										.loginOpenfire(true);
							}
						}
					}
				} else {
					showToast("发送失败..");
				}
			}
			break;
		default:
			break;

		}
	}

	/**
	 * Static, so decoded images are shared across instances; SoftReference values let the runtime
	 * reclaim bitmaps under memory pressure, and getDiskBitmap then decodes again.
	 */
	private static HashMap<String, SoftReference<Bitmap>> bitmapCache;// 软引用

	/**
	 * Returns a cached bitmap when its reference is still alive; otherwise it reads only the image
	 * bounds, picks a sample size against a 240 by 400 target, decodes, and caches the result. It
	 * returns null when the file cannot be decoded or memory runs out.
	 */
	private Bitmap getDiskBitmap(String pathString) {
		Bitmap bm = null;
		if (bitmapCache.containsKey(pathString)) {
			SoftReference<Bitmap> softReference = bitmapCache.get(pathString);
			System.out.println("从软引用中加载：" + pathString);
			bm = softReference.get();
			if (bm != null) {
				return bm;
			}
		}
		// With inJustDecodeBounds set, the first decode fills only outWidth and outHeight and
		// returns no bitmap.
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(pathString, opts);
		int w = opts.outWidth;
		int h = opts.outHeight;
		int inSampleSize = 1;
		float reqHeight = 400f;
		float reqWidth = 240f;
		// The ratio uses the shorter side; for example 1200 wide by 800 high rounds 800 divided by
		// 400 to 2, and 300 wide by 1000 high rounds 300 divided by 240 to 1.
		if (h > reqHeight || w > reqWidth) {// 如果高宽超过限定大小，进行压缩
			if (w > h) {
				inSampleSize = Math.round(h / reqHeight);
			} else {
				inSampleSize = Math.round(w / reqWidth);
			}
		}
		// Rounding can yield 0, for example 500 wide by 100 high gives 100 divided by 400, which
		// rounds to 0, so it is raised to 1.
		if (inSampleSize <= 0)
			inSampleSize = 1;
		opts.inSampleSize = inSampleSize;
		opts.inJustDecodeBounds = false;
		// The purgeable and input-shareable options are deprecated decode hints; they only change
		// how the system may hold the decoded pixels.
		opts.inInputShareable = true;
		opts.inPurgeable = true;
		try {
			bm = BitmapFactory.decodeFile(pathString, opts);// 按采样率解码，压缩图片
			System.out.println("从sd卡中加载：" + pathString);
			// A bitmap is cached even when the decode returned null; the soft reference then
			// yields null and the next call decodes again.
			bitmapCache.put(pathString, new SoftReference<Bitmap>(bm));
		}catch (OutOfMemoryError e) {
			e.printStackTrace();
			showToast("图片过大");
		}

		return bm;
	}

	/**
	 * Adapter over listMsg; each row is built from scratch by getView, which wires avatar, date,
	 * body and nickname for one message.
	 */
	class MyAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private Context context;

		public MyAdapter(YxtGroupChatActivity formClient) {
			super();
			this.context = formClient;
		}

		@Override
		public int getCount() {
			return listMsg.size();
		}

		@Override
		public Object getItem(int position) {
			return listMsg.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// convertView is ignored: a new row is inflated on every call, with the in or out
			// layout chosen by the message's from field.
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = null;
			LogUtil.e("yxtclient","{"+listMsg.get(position).from+"}");
			if (listMsg.get(position).from.equals("IN")) {
				view = inflater.inflate(R.layout.y_groupchat_in, null);
			} else {
				view = inflater.inflate(R.layout.y_groupchat_out, null);
			}
			CircleImageView headLogo = (CircleImageView) view
					.findViewById(R.id.user_in_image);
			TextView dateTextView = (TextView) view
					.findViewById(R.id.formclient_row_date);
			final TextView msgTextView = (TextView) view
					.findViewById(R.id.formclient_row_msg);
			LinearLayout msgPic = (LinearLayout) view
					.findViewById(R.id.formclient_row_pic);
			final ImageView pic = (ImageView) view.findViewById(R.id.pic);
			final ProgressBar progress_bar = (ProgressBar) view
					.findViewById(R.id.progress_bar);
			final TextView progress_text = (TextView) view
					.findViewById(R.id.progress_text);
			TextView nickName = (TextView) view.findViewById(R.id.nickname);

			LinearLayout msgWeb = (LinearLayout) view
					.findViewById(R.id.formclient_row_web);
			ImageView logo = (ImageView) view.findViewById(R.id.logo);
			TextView title = (TextView) view.findViewById(R.id.title);
			// Long-pressing the text opens a menu dialog; only copy does anything, putting the
			// visible text on the clipboard, and the other entries just close the dialog.
			msgTextView.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View arg0) {
					AlertDialog dialog = new AlertDialog.Builder(
							YxtGroupChatActivity.this).create();
					dialog.show();
					View view = LayoutInflater.from(
							YxtGroupChatActivity.this).inflate(
							R.layout.yxtclient_content_tool, null);
					TextView contentCopy = (TextView) view
							.findViewById(R.id.content_copy);
					TextView contentForward = (TextView) view
							.findViewById(R.id.content_forward);
					TextView contentCollect = (TextView) view
							.findViewById(R.id.content_collect);
					TextView contentDelete = (TextView) view
							.findViewById(R.id.content_delete);
					TextView contentMore = (TextView) view
							.findViewById(R.id.content_more);
					contentCopy.setOnClickListener(new OnClickListener() {
						@SuppressLint("NewApi")
						@TargetApi(11)
						@Override
						public void onClick(View v) {
							if (mClipboard == null) {
								mClipboard = (ClipboardManager) getSystemService(
										Context.CLIPBOARD_SERVICE);
							}
							ClipData clipData = ClipData
									.newPlainText("Content Text",
											msgTextView.getText());
							mClipboard.setPrimaryClip(clipData);

							dialog.dismiss();
						}
					});
					contentForward.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					contentCollect.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					contentDelete.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					contentMore.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					// The content view is set after show(), and the width is 70% of the display,
					// for example 756 pixels on a 1080-pixel-wide screen.
					Window window = dialog.getWindow();
					window.setContentView(view);
					WindowManager m = getWindowManager();
					Display d = m.getDefaultDisplay();
					LayoutParams p = dialog.getWindow().getAttributes();
					p.width = (int) (d.getWidth() * 0.7);
					dialog.getWindow().setAttributes(p);
					return true;
				}
			});
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			LogUtil.e("mark", "DisplayMetrics" + dm);

			pic.setAdjustViewBounds(true);
			final int screenWidth = dm.widthPixels;
			LogUtil.e("mark", "screenWidth" + screenWidth);

			// Images are capped at a third of the screen width and text at two thirds, for example
			// 360 and 720 pixels on a 1080-pixel screen.
			pic.setMaxWidth(screenWidth/3);
			pic.setMaxHeight(screenWidth/3);
			msgTextView.setMaxWidth(screenWidth * 2 / 3);
			/************************************** 加载头像 **************************************************/
			if (listMsg.get(position).from.equals("IN")) {
				// An incoming message's own head logo wins; otherwise the member whose name equals
				// the message nickname supplies the logo, which is also saved for that nickname in
				// the database.
				if (!StringUtil.isEmpty(listMsg.get(position)
						.getHeadlogo())) {
					BitmapImpl.getInstance().displayYxt(headLogo,
							REMOTE_HEADLOGO_URL
									+ listMsg.get(position).getHeadlogo(), R.drawable.y_you);
				} else {
					for (int i = 0; i < memberList.size(); i++) {
						if (listMsg.get(position).getNickname()
								.equals(memberList.get(i).getName())) {
							BitmapImpl.getInstance().displayYxt(headLogo,
									REMOTE_HEADLOGO_URL
											+ memberList.get(i).getLogo(), R.drawable.y_you);
                            YXTDBManager.getInstance(YxtGroupChatActivity.this)
                                    .M_setHeadLogo(
                                            listMsg.get(position).getNickname(),
                                            memberList.get(i).getLogo());
						}
					}
				}
			} else {
                // Outgoing avatars use myHead whenever it is non-null; the message's own logo or
                // newMyHead matter only when myHead is null.
                if(myHead!=null){
                    BitmapImpl.getInstance().displayYxt(headLogo,
                            REMOTE_HEADLOGO_URL + myHead, R.drawable.y_me);
                }else{
                    if(StringUtil.isEmpty(listMsg.get(position).getHeadlogo())){
                        BitmapImpl.getInstance()
                                .displayYxt(
                                        headLogo,
                                        REMOTE_HEADLOGO_URL
                                                + newMyHead,
                                        R.drawable.y_me);
                    }else{
                        BitmapImpl
                                .getInstance()
                                .displayYxt(
                                        headLogo,
                                        REMOTE_HEADLOGO_URL
                                                + listMsg.get(
                                                position).getHeadlogo(),
                                        R.drawable.y_me);
                    }
                }
			}
			// Only non-OUT avatars open a profile; the jid comes from the message or, failing
			// that, the first member whose name matches the nickname, and an empty jid does
			// nothing.
			headLogo.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String jid = "";
					if (!listMsg.get(position).getFrom().equals("OUT")) {
						if (listMsg.get(position).getMemberjid() == null
								|| listMsg.get(position).getMemberjid()
										.equals("")) {
							for (int i = 0; i < memberList.size(); i++) {
								if (listMsg.get(position).getNickname()
										.equals(memberList.get(i).getName())) {
									jid = memberList.get(i).getJid();
									break;
								}
							}
						} else {
							jid = listMsg.get(position).getMemberjid();
						}
						if (!jid.equals("")) {
							Intent intent = new Intent();
							intent.setClass(getContext(),
									YXTUserInfoActivity.class);
							intent.putExtra("username", listMsg
									.get(position).getNickname());
							intent.putExtra("userId", jid);
							intent.putExtra("nickName", listMsg.get(position).getNickname());
							intent.putExtra("sessionType", "team");
							startActivity(intent);
						}
					}
				}
			});

			// 当前日期
			String today = TimeRender.getToday();
			// Dates are stored as "yyyy-MM-dd HH:mm:ss"; when the date part equals the string from
			// TimeRender.getToday, only the time is shown after the word for today.
			String[] msgDate = listMsg.get(position).date.split(" ");
			if (msgDate.length == 2)
			{
				if (today.equals(msgDate[0]))
					dateTextView.setText("今天" + "  " + msgDate[1]);
				else
					dateTextView.setText(listMsg.get(position).date);
			}
			else
				dateTextView.setText(listMsg.get(position).date);

			// The type string picks the body: TEXT, AUDIO, IMAGE or WEB; any other type shows a
			// notice to update the app.
			if ("TEXT".equals(listMsg.get(position).type)) {
				msgTextView.setVisibility(View.VISIBLE);
				msgPic.setVisibility(View.GONE);
				msgWeb.setVisibility(View.GONE);
				msgTextView.setText(listMsg.get(position).msg);
			} else if ("AUDIO".equals(listMsg.get(position).type)) {
				// The tip holds the clip length in seconds and pads the bubble with one tab per
				// second on top of three; for example 3 gives six tabs and "3\"", with the padding
				// before the number for incoming and after it for outgoing.
				int length = Integer.parseInt(listMsg.get(position).tip);
				String blank = "\t\t\t";
				for (int i = 0; i < length; i++) {
					blank += "\t";
				}
				if (listMsg.get(position).from.equals("IN")) {
					msgTextView.setText(blank + listMsg.get(position).tip + "\"");
				} else {
					msgTextView.setText(listMsg.get(position).tip + "\"" + blank);
				}
				msgTextView.setTextColor(Color.GRAY);
				// Incoming clips play from DOWNLOAD_PATH when already there and are downloaded
				// otherwise; outgoing clips always play from PATH, where the upload handler
				// renamed them.
				msgTextView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if (listMsg.get(position).from.equals("IN")) {
							String filepath = DOWNLOAD_PATH
									+ listMsg.get(position).getMsg();
							File f = new File(filepath);
							if (f.exists()) {
								playAudio(filepath);
							} else {
								try {
									doDownLoad(listMsg.get(position).msg);
								} catch (IOException e) {
									e.printStackTrace();
								}

							}
						} else {
							playAudio(PATH
									+ listMsg.get(position).getMsg());
						}
					}
				});
			} else if ("IMAGE".equals(listMsg.get(position).type)) {
				msgTextView.setVisibility(View.GONE);
				msgPic.setVisibility(View.VISIBLE);
				msgWeb.setVisibility(View.GONE);
				pic.setScaleType(ImageView.ScaleType.CENTER_CROP);

				// Outgoing images first try the local file stored in msg; only when that fails to
				// decode is msg treated as a server name and loaded from REMOTE_URL_Original.
				if ("OUT".equals(listMsg.get(position).from)) {
					final String path = listMsg.get(position).msg;
					// The second getDiskBitmap call is served from the soft cache filled by the
					// first, unless the bitmap was reclaimed in between.
					if (getDiskBitmap(path) != null) {
						pic.setImageBitmap(getDiskBitmap(path));
						pic.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View arg0) {
								LogUtil.e("yxtClientActivity",
										"本地图片Path=" + path);
								Intent intent = new Intent();
								intent.putExtra("path", path);
								intent.setClass(
										YxtGroupChatActivity.this,
										YXTPhotoViewPagerActivity.class);
								startActivity(intent);

							}
						});
					} else {
						String imgUrl = REMOTE_URL_Original
								+ listMsg.get(position).msg;
						// AsyncLoaderImage gets PATH without its first and last characters, for
						// example "/sdcard/Yxt/chatRecord/abc/" becomes
						// "sdcard/Yxt/chatRecord/abc".
						String ppp = PATH.substring(1,
								PATH.length() - 1);
						LogUtil.e("ppppppp", "|||||" + ppp);
						AsyncLoaderImage ali = new AsyncLoaderImage(
								ppp);
						ali.loadBitmap(imgUrl,
								new ImageCallback() {
									@Override
									public void imageLoaded(
											final Bitmap imageBitmap,
											final String imageLocalPath) {
										if (imageBitmap != null) {
											final String localPath = imageLocalPath;
											pic.setImageBitmap(imageBitmap);
											pic.setOnLongClickListener(new OnLongClickListener() {
												@Override
												public boolean onLongClick(
														View v) {
													AlertDialog dialog = new AlertDialog.Builder(
															YxtGroupChatActivity.this)
															.create();
													dialog.show();
													View view = LayoutInflater
															.from(YxtGroupChatActivity.this)
															.inflate(
																	R.layout.yxtclient_save_photo,
																	null);
													TextView photoForwarding = (TextView) view
															.findViewById(R.id.photo_forward);
													TextView photoSave = (TextView) view
															.findViewById(R.id.photo_save);

													photoForwarding
															.setOnClickListener(new OnClickListener() {
																@Override
																public void onClick(
																		View v) {
																	dialog.dismiss();
																}
															});
													photoSave
															.setOnClickListener(new OnClickListener() {
																@Override
																public void onClick(
																		View v) {
																	dialog.dismiss();
																	// The file name is the message date with spaces and
																	// colons turned into hyphens, so one picture is
																	// saved per distinct send time.
																	String filename = listMsg
																			.get(position)
																			.getDate()
																			.replace(
																					' ',
																					'-')
																			.replace(
																					':',
																					'-');
																	String path = Environment
																			.getExternalStoragePublicDirectory(
																					Environment.DIRECTORY_DCIM)
																			.getPath()
																			+ "/云校通/";
																	File outputImage = new File(
																			path);
																	if (!outputImage
																			.exists()) {
																		outputImage
																				.mkdir();
																	}

																	File outputImage1 = new File(
																			path,
																			filename
																					+ ".jpg");
																	// An existing file of that name counts as already
																	// saved and is not written again.
																	if (outputImage1
																			.exists()) {
																		showToast("图片已保存于本地相册");
																	} else {
																		try {
																			FileOutputStream fStream = new FileOutputStream(
																					outputImage1);
																			imageBitmap
																					.compress(
																							Bitmap.CompressFormat.JPEG,
																							100,
																							fStream);
																			fStream.flush();
																			fStream.close();
																		} catch (FileNotFoundException e) {
																			showToast("文件未发现");
																		} catch (IOException e) {
																			e.printStackTrace();
																			showToast("保存出错");
																		} catch (Exception e) {
																			showToast("Error");
																		}
                                                                        // After writing the JPEG, the file is also inserted
                                                                        // into MediaStore and a scan broadcast is sent so
                                                                        // gallery apps list it.
                                                                        try {
                                                                            MediaStore.Images.Media
                                                                                    .insertImage(
                                                                                            getContentResolver(),
                                                                                            outputImage1.getPath(),
                                                                                            filename
                                                                                                    + ".jpg",
                                                                                            null);
                                                                        } catch (FileNotFoundException e) {
                                                                            e.printStackTrace();
                                                                        }
																		Intent intent = new Intent(
																				Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
																		Uri uri = Uri
																				.fromFile(outputImage1);
																		intent.setData(uri);
																		sendBroadcast(intent);
																	}
																}
															});
													Window window = dialog
															.getWindow();
													window.setContentView(view);
													WindowManager m = getWindowManager();
													Display d = m
															.getDefaultDisplay();
													LayoutParams p = dialog
															.getWindow()
															.getAttributes();
													p.width = (int) (d
															.getWidth() * 0.7);
													dialog.getWindow()
															.setAttributes(p);
													return true;
												}
											});
											pic.setOnClickListener(new OnClickListener() {

														@Override
														public void onClick(
																View arg0) {
															Intent intent = new Intent();
															intent.putExtra(
																	"path",
																	localPath);
															intent.setClass(
																	YxtGroupChatActivity.this,
																	YXTPhotoViewPagerActivity.class);
															startActivity(intent);

														}
													});
										} else {
											pic.setImageResource(R.drawable.no_pic);
										}
									}
								});
					}

				} else {
					// Incoming images always load from the server through AsyncLoaderImage into
					// the chat folder, and the callback supplies the local path used by the photo
					// viewer.
					String imgUrl = REMOTE_URL_Original
							+ listMsg.get(position).msg;
					String ppp = PATH.substring(1, PATH.length() - 1);
					LogUtil.e("ppppppp", "|||||" + ppp);
					AsyncLoaderImage ali = new AsyncLoaderImage(
							ppp);
					ali.loadBitmap(imgUrl,
							new ImageCallback() {

								@Override
								public void imageLoaded(
										final Bitmap imageBitmap,
										final String imageLocalPath) {
									// The progress views hide on every callback, whether or not a
									// bitmap arrived; a null bitmap shows the no_pic drawable.
									progress_bar
											.setVisibility(View.GONE);
									progress_text
											.setVisibility(View.GONE);
									if (imageBitmap != null) {
										final String localPath = imageLocalPath;

										pic.setImageBitmap(imageBitmap);
										pic.setOnLongClickListener(new OnLongClickListener() {
											@Override
											public boolean onLongClick(
													View v) {
												AlertDialog dialog = new AlertDialog.Builder(
														YxtGroupChatActivity.this)
														.create();
												dialog.show();
												View view = LayoutInflater
														.from(YxtGroupChatActivity.this)
														.inflate(
																R.layout.yxtclient_save_photo,
																null);
												TextView photoForwarding = (TextView) view
														.findViewById(R.id.photo_forward);
												TextView photoSave = (TextView) view
														.findViewById(R.id.photo_save);

												photoForwarding
														.setOnClickListener(new OnClickListener() {
															@Override
															public void onClick(
																	View v) {
																dialog.dismiss();
															}
														});
												photoSave
														.setOnClickListener(new OnClickListener() {
															@Override
															public void onClick(
																	View v) {
																dialog.dismiss();
																String filename = listMsg
																		.get(position)
																		.getDate()
																		.replace(
																				' ',
																				'-')
																		.replace(
																				':',
																				'-');
																String path = Environment
																		.getExternalStoragePublicDirectory(
																				Environment.DIRECTORY_DCIM)
																		.getPath()
																		+ "/云校通/";
																File outputImage = new File(
																		path);
																if (!outputImage
																		.exists()) {
																	outputImage
																			.mkdir();
																}

																File outputImage1 = new File(
																		path,
																		filename
																				+ ".jpg");
																if (outputImage1
																		.exists()) {
																	showToast("图片已保存于本地相册");
																} else {
																	try {
																		FileOutputStream fStream = new FileOutputStream(
																				outputImage1);
																		imageBitmap
																				.compress(
																						Bitmap.CompressFormat.JPEG,
																						100,
																						fStream);
																		fStream.flush();
																		fStream.close();
																	} catch (FileNotFoundException e) {
																		showToast("文件未发现");
																	} catch (IOException e) {
																		e.printStackTrace();
																		showToast("保存出错");
																	} catch (Exception e) {
																		showToast("Error");
																	}
                                                                    try {
                                                                        MediaStore.Images.Media
                                                                                .insertImage(
                                                                                        getContentResolver(),
                                                                                        outputImage1.getPath(),
                                                                                        filename
                                                                                                + ".jpg",
                                                                                        null);
                                                                    } catch (FileNotFoundException e) {
                                                                        e.printStackTrace();
                                                                    }
																	Intent intent = new Intent(
																			Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
																	Uri uri = Uri
																			.fromFile(outputImage1);
																	intent.setData(uri);
																	sendBroadcast(intent);
																}
															}
														});
												Window window = dialog
														.getWindow();
												window.setContentView(view);
												WindowManager m = getWindowManager();
												Display d = m
														.getDefaultDisplay();
												LayoutParams p = dialog
														.getWindow()
														.getAttributes();
												p.width = (int) (d.getWidth() * 0.7);
												dialog.getWindow()
														.setAttributes(p);
												return true;
											}
										});

										pic.setOnClickListener(new OnClickListener() {

											@Override
											public void onClick(View arg0) {
												Intent intent = new Intent();
												intent.putExtra("path",
														localPath);
												intent.setClass(
														YxtGroupChatActivity.this,
														YXTPhotoViewPagerActivity.class);
												startActivity(intent);

											}
										});
									} else {
										pic.setImageResource(R.drawable.no_pic);
									}
								}
							});

				}
			} else if ("WEB".equals(listMsg.get(position).type)){
				// The WEB body is JSON parsed into YxtMessageInfo; a tap opens its URL in the
				// share web view, and a long press shares logo, title and URL.
				msgTextView.setVisibility(View.GONE);
				msgPic.setVisibility(View.GONE);
				msgWeb.setVisibility(View.VISIBLE);
				final YxtMessageInfo data = JSON.parseObject(listMsg.get(position).msg,YxtMessageInfo.class);
				BitmapImpl.getInstance().displayYxt(logo,
						data.getLogo(),R.drawable.yxt_logo);
				title.setText(data.getTitle());
				msgWeb.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(getContext(),YXTShareWebViewActivity.class);
						intent.putExtra("url", data.getUrl());
						intent.putExtra("title",data.getTitle());
						context.startActivity(intent);
					}
				});
				msgWeb.setOnLongClickListener(new OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						ShareMessage.share(context,data.getLogo(),"",data.getTitle(),data.getUrl());
						return true;
					}
				});
			}
			else {
				msgTextView.setText("暂不支持查看该信息，请更新到最新版本。");
			}
			// 会议成员
			if (listMsg.get(position).getNickname() != null) {
				// The nickname label prefers the user's memo name for this member, looked up by
				// the own mobile and the member's jid; a missing or empty memo falls back to the
				// message nickname.
				String jid = "";
				if (listMsg.get(position).getMemberjid() == null
						|| listMsg.get(position).getMemberjid().equals("")) {
					for (int i = 0; i < memberList.size(); i++) {
						if (listMsg.get(position).getNickname()
								.equals(memberList.get(i).getName())) {
							jid = memberList.get(i).getJid();
							break;
						}
					}
				} else {
					jid = listMsg.get(position).getMemberjid();
				}
				List<YXTHeadLogo> msg = YXTDBManager.getInstance(
						getContext()).U_query(
								GlobalDatasYxt.getUser(getContext()).getMobile(), jid);
				if (msg.size() == 0) {
					nickName.setText(listMsg.get(position).getNickname());
				} else {
					if (msg.get(0).getMemoName() != null) {
						if (msg.get(0).getMemoName().equals("")) {
							nickName.setText(listMsg.get(position).getNickname());
						} else {
							nickName.setText(msg.get(0).getMemoName());
						}
					} else {
						nickName.setText(listMsg.get(position).getNickname());
					}
				}

			}
			return view;
		}
	}

	/**
	 * Dispatches on the intent action, so one class serves all four registrations made in
	 * initViewAndData.
	 */
	class MainReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A new message and a receipt both rebuild the list from the database by clearing
			// listMsg and calling query.
			if (intent.getAction().equals("newMessage.action")) {// 新消息接收
				listMsg.clear();
				query(senderId, roomId);
			} else if (intent.getAction().equals("audio.action")) {// 发送录音消息
				// The broadcast supplies a recorded file and its length; an existing file is
				// uploaded with flag 0, and a missing one is taken as denied recording permission.
				audioFilename = intent.getStringExtra("filename");
				audioTime = intent.getStringExtra("time");
				audioFile = new File(audioFilename);
				if (audioFile.exists()) {
					doUploadHttpRequest(0, ConstantYXT.UPLOAD_URL,
							NetImplYxt.getInstance().getPostStrWithUploadYxt(
									extAudio), audioFile, "正在发送..", true);

				} else {
					ToastManager.showToast(YxtGroupChatActivity.this,
							"录音失败，在权限管理中打开录音权限");
				}

			} else if (intent.getAction().equals("XMPPconnection.action")) {// xmpp网络状态变化
				// When the network is back, the list is reloaded, the room is re-joined on a new
				// thread, the conversation row is updated through C_upData2 and initViewAndData
				// runs again; without network the progress bar is shown.
				if (NetUtil.checkNet(context)) {
						setProgressBarVisibility(View.GONE);
						listMsg.clear();
						new Thread() {
							@Override
							public void run() {
								joinMultiUserChat(nickName + "+" + mobile, roomId, null);
							}
						}.start();
						query(senderId, roomId);
						YXTDBManager.getInstance(
								YxtGroupChatActivity.this).C_upData2(
										roomId);
						initViewAndData();
				} else {
					setProgressBarVisibility(View.VISIBLE);
				}
			} else if (intent.getAction().equals("receipt.action")) {
				listMsg.clear();
				query(senderId, roomId);
			}
		}
	}

	/**
	 * Back resets the room's unread count before finishing; the method returns false for every
	 * key, so no key is marked as handled here.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 返回时清除未读数
			YXTBadgeManager.getInstance().updateCount(roomId, 0);
			finish();
		}
		return false;
	}

	/**
	 * Each receiver is unregistered through the same manager that registered it, and the player is
	 * released.
	 */
	@Override
	protected void onDestroy() {
		unregisterReceiver(mainReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(audioReceiver);
		unregisterReceiver(xmppReceiver);
		unregisterReceiver(receiptReceiver);
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		super.onDestroy();
	}

	@Override
	protected void initView() {

	}

	@Override
	protected Context getContext() {
		return YxtGroupChatActivity.this;
	}

	/**
	 * Skips the first resume, whose member fetch onCreate already started; later resumes refetch
	 * members, which also reloads messages.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if(!isfrist){
			getRoomMember();
		}
	}

	/**
	 * Keeps the camera capture path across process recreation; onCreate uploads it when it is
	 * restored there.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("capturePath", capturePath);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		capturePath = savedInstanceState.getString("capturePath");
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Decodes and compresses the image, writes it to PATH under a random UUID name as a
	 * quality-100 JPEG, and uploads it with flag 1. A failed or out-of-memory decode sends
	 * nothing.
	 */
	void uploadImageAndSend(String imagePath) {
		Bitmap bm = null;
		try {
			bm = BitmapFactory.decodeFile(imagePath);
		} catch (OutOfMemoryError e) {
			ToastManager.showToast(getContext(),"图片过大");
		}
		if(bm != null){
			bm = BitmapCompress.comp(bm);// 压缩
			// PATH already ends with a slash, so plain concatenation yields a file inside the chat
			// folder.
			picFile = new File(PATH + UUID.randomUUID().toString()
					+ "." + extPicture);
			try {
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					if (!picFile.getParentFile().exists()) {
						if (picFile.getParentFile().mkdirs()) {
							LogUtil.e("111111", "创建成功");
						} else {
							LogUtil.e("111111", "创建失败");
						}
					}
					BufferedOutputStream bos = new BufferedOutputStream(
							new FileOutputStream(picFile));
					bm.compress(CompressFormat.JPEG, 100,// 100是质量
							bos);
					bos.flush();
					bos.close();
					// picFile must stay unchanged until the flag 1 reply arrives, because that
					// handler records its path as the sent image.
					doUploadHttpRequest(1,
							ConstantYXT.UPLOAD_URL, NetImplYxt
									.getInstance()
									.getPostStrWithUploadYxt(extPicture),
							picFile, "正在发送..", true);
				} else {
					ToastManager.showToast(this, "保存失败，SD卡无效");
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
