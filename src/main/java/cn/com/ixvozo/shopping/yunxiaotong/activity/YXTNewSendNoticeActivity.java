/*
 * Builds a screen where the user picks which classes and which audience (parents by default,
 * teachers, students or all) get a notice, types its text, attaches images and posts it. The draft
 * text lives under key "content" in the "notice" shared preferences. It is restored on open, saved
 * by the title back button and by the back key, and cleared after a successful send. Class ids and
 * names come from a user-info request and fill groupNameList, which ClassListAdapter shows as
 * checkboxes whose state is kept in choiceIdArray at the same index. On send, the checked ids are
 * joined, the text is URL-encoded, any picked images are uploaded first and their returned names
 * collected, and sendNotice then posts the notice JSON.
 */
package cn.com.ixvozo.shopping.yunxiaotong.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import cn.com.ixvozo.library.utils.JSONResultHandler;
import cn.com.ixvozo.library.utils.LogUtil;
import cn.com.ixvozo.library.utils.ToastManager;
import cn.com.ixvozo.shopping.R;
import cn.com.ixvozo.shopping.yunxiaotong.BaseActivityYxt;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTNoticeJson;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTUploadResult;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTUserInfo;
import cn.com.ixvozo.shopping.yunxiaotong.multiselect.Bimp;
import cn.com.ixvozo.shopping.yunxiaotong.multiselect.MultiselectActivity;
import cn.com.ixvozo.shopping.yunxiaotong.net.CloudClientYXT;
import cn.com.ixvozo.shopping.yunxiaotong.net.ConstantYXT;
import cn.com.ixvozo.shopping.yunxiaotong.net.NetImplYxt;
import cn.com.ixvozo.shopping.yunxiaotong.pick_images.ImageContainerAdapter;
import cn.com.ixvozo.shopping.yunxiaotong.pick_images.ImageParams;
import cn.com.ixvozo.shopping.yunxiaotong.rebuild.activity.MyCameraActivity;
import cn.com.ixvozo.shopping.yunxiaotong.util.GlobalDatasYxt;
import cn.sharesdk.framework.ShareSDK;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 发送通知界面
 */
@SuppressLint("DefaultLocale")
public class YXTNewSendNoticeActivity extends BaseActivityYxt {

	/** 发给全部、学生、家长、老师的选项 */
	TextView allTextView, studentTextView, parentTextView, teacherTextView;

	/** 通知内容输入 */
	EditText noticeContentEditText;
	private GridView pickImageGridView;
	/**
	 * Opened in initView on the "notice" file; holds the unsent draft under key "content", so it
	 * must be set before the back handlers run.
	 */
	private SharedPreferences sharedPreferences;
	/** 通知的主体内容 */
	private String noticeContent;
	/** 通知类别,默认是发给家长 */
	private String sendFlag = "", noticeType;
	/** 将加入组的班级显示出来 */
	private GridView gridViewClassList;

	/** 当前用户信息（含班级） */
	private YXTUserInfo userInfo = new YXTUserInfo();

	/** 班级名 */
	private List<HashMap<String, String>> groupNameList;
	private ClassListAdapter classListAdapter;
	/**
	 * classIdArray and classNameArray are split from the same user info and are read by the same
	 * index. choiceIdArray has the same length, and a non-null entry means that class is checked
	 * and holds its id.
	 */
	private String[] classIdArray;
	private String[] choiceIdArray;
	private String[] classNameArray;
	/**
	 * Comma-joined ids of the checked classes, rebuilt on each sendMessage call and read by
	 * sendNotice.
	 */
	private String classId;
	private String currentId;

	/** 图片文件列表 */
	private ArrayList<File> mFileList = new ArrayList<>();

	/** 图片地址存放 */
	private List<String> imageList = null;

	/** 发通知：参数数据类 */
	private YXTNoticeJson noticeJson;

	/** 发通知 ：当前用户id */
	private String mUserId = null;
	/** 发送按钮 */
	TextView btnSend;
	/** 选定的图片信息 */
	private ArrayList<ImageParams> mTargetImageArrayList = new ArrayList<>();

	/** 选择图片 关键界面 */
	private Activity mActivity = this;

	/**
	 * Owns the picked images. sendMessage reads their list from it, and camera results and returns
	 * from the album are forwarded to it.
	 */
	private ImageContainerAdapter mImageContaionerAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.activity_new_send_notice);

		allTextView = (TextView) findViewById(R.id.all);
		studentTextView = (TextView) findViewById(R.id.stu);
		parentTextView = (TextView) findViewById(R.id.parent);
		teacherTextView = (TextView) findViewById(R.id.teacher);

		noticeContentEditText = (EditText) findViewById(R.id.text_content);
		noticeContentEditText.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				switch (v.getId()) {

				case R.id.text_content:
					// While a finger is on the text box, the parent is told not to intercept, so
					// the box can scroll its own text. ACTION_UP hands touches back to the parent.
					v.getParent().requestDisallowInterceptTouchEvent(true);
					switch (event.getAction() & MotionEvent.ACTION_MASK) {
					case MotionEvent.ACTION_UP:

						v.getParent().requestDisallowInterceptTouchEvent(false);
						break;
					}
					break;
				}
				// Returning false leaves the touch to the EditText's own handling, so typing and
				// cursor placement still work.
				return false;
			}
		});

		noticeContentEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

				// An editor action counts as consumed only when it arrives with an Enter key
				// event. IME action buttons, which come with a null event, fall through to the
				// default behaviour.
				return (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER);
			}
		});

		pickImageGridView = (GridView) findViewById(R.id.kgv_pick_image);
		ViewUtils.inject(this);
		initView();

	}

	@Override
	protected void onDestroy() {

		ShareSDK.stopSDK(this);
		super.onDestroy();
	}

	@SuppressLint("DefaultLocale")
	@Override
	protected void initView() {
		currentId = GlobalDatasYxt.getUser(getContext()).getUserid().toUpperCase();
		this.initTitle("发通知");
		// 通知输入内容保存
		sharedPreferences = getSharedPreferences("notice", Activity.MODE_PRIVATE);
		// Restores the saved draft, or an empty box when none was stored.
		String contents = sharedPreferences.getString("content", "");
		noticeContentEditText.setText(contents);

		// 显示组名
		groupNameList = new ArrayList<HashMap<String, String>>();
		classListAdapter = new ClassListAdapter();
		gridViewClassList = (GridView) findViewById(R.id.class_gridview);
		gridViewClassList.setAdapter(classListAdapter);

		// 初始选择家长
		parentTextView.setTextColor(Color.rgb(62, 158, 239));
		// Matches the parent highlight set above; sendNotice sends this value as the notice type
		// until one of the change methods replaces it.
		sendFlag = "Parent";
		noticeType = ConstantYXT.MESSAGE_FLAG_TEXT;

		Button back = (Button) this.findViewById(R.id.left_btn);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Saves the current text as the draft before leaving, so reopening the screen
				// restores it.
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putString("content", noticeContentEditText.getText().toString());
				editor.commit();
				finish();
			}
		});

		// 已发送通知按钮
		Button send = (Button) findViewById(R.id.btn_right);
		send.setVisibility(View.VISIBLE);
		send.setText("已发送通知");
		send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(getContext(), YXTNoticeHistoryActivity.class);
				startActivity(intent);
			}
		});

		// 获取用户登陆信息,老师/家长/学生
		this.getClassName();

		// 获取当前用户id
		mUserId = GlobalDatasYxt.getUser(getContext()).getUserid().toUpperCase();

		// 初始化图片
		initPickImage();
	}

	/**
	 * @Title: initPickImage
	 * @Description: 初始化image
	 * @return: void
	 */
	private void initPickImage() {
		if (mTargetImageArrayList == null) {
			mImageContaionerAdapter = new ImageContainerAdapter(mActivity);
		} else {
			// The adapter starts with the list held in the field; sendMessage later replaces that
			// field with the adapter's own list.
			mImageContaionerAdapter = new ImageContainerAdapter(mActivity, mTargetImageArrayList);
		}

		pickImageGridView.setAdapter(mImageContaionerAdapter);
	}

	/**
	 * @TODO:获取用户登陆信息,老师/家长/学生 1.获取用户对应的班级id,并将其转存在classIdArray，classNameArray 2.choiceIdArray长度等于班级id的个数
	 */
	private void getClassName() {

		// When userInfo already carries class ids they are used directly. Otherwise the user info
		// is fetched for the upper-cased user id, and on success it replaces userInfo before
		// setClassName runs. On failure only a toast shows and classIdArray stays null, which
		// sendMessage treats as no class chosen.
		if (userInfo.getClassId() != null) {
			this.setClassName();
		} else {

			CloudClientYXT.doHttpRequest(getContext(), ConstantYXT.GET_USERINFO, NetImplYxt.getInstance().getPostStrWithGetUser(GlobalDatasYxt.getUser(this).getUserid().toUpperCase()), null, new JSONResultHandler() {

				@Override
				public void onSuccess(String response) {
					userInfo = JSON.parseObject(response, YXTUserInfo.class);
					setClassName();
				}

				@Override
				public void onError(String errorMessage) {
					ToastManager.showToast(getContext(), "获取班级信息失败");
				}
			});
		}
	}

	/**
	 * @Title: setClassName
	 * @Description: 设置班级名称
	 * @return: void
	 */
	private void setClassName() {
		// Example: ids "c1,c2" with names "One,Two" give two rows, {classId=c1, className=One} and
		// {classId=c2, className=Two}, with choiceIdArray [null, null]. Each id index also reads
		// the name array, so the name string needs at least as many parts.
		classIdArray = userInfo.getClassId().split(",");
		choiceIdArray = new String[classIdArray.length];// 定义的选择班级的数组，没有具体数值
		classNameArray = userInfo.getClassname().split(",");

		for (int i = 0; i < classIdArray.length; i++) {
			String classId = classIdArray[i].toString();
			String name = classNameArray[i].toString();
			HashMap<String, String> m = new HashMap<String, String>();
			m.put("classId", classId);
			m.put("className", name);
			groupNameList.add(m);
		}

		// Redraws the grid so the new rows show; until then getCount is zero.
		classListAdapter.notifyDataSetChanged();

	}

	/**
	 * @Title: sendMessage
	 * @Description: 发送 :文本+图片
	 * @param @param v
	 * @return: void
	 */
	public void sendMessage(View v) {
		btnSend = (TextView) findViewById(R.id.send_message);
		// Disabled first so a second tap can't start a parallel send. Every failure path below
		// enables it again, and success finishes the screen.
		btnSend.setEnabled(false);
		classId = "";
		// 班级信息尚未获取到时视为未选择班级
		for (int i = 0; classIdArray != null && i < classIdArray.length; i++) {

			// Only checked entries are joined, in grid order. Example: [c1, null, c3] gives
			// "c1,c3".
			if (choiceIdArray[i] != null) {
				if (classId.equals("")) {
					classId = choiceIdArray[i];
				} else {
					classId = classId + "," + choiceIdArray[i];
				}
			}
		}

		noticeContent = noticeContentEditText.getText().toString();
		// Newlines become spaces before the empty check, so "a\nb" is sent as "a b". A box holding
		// only a newline becomes " " and counts as non-empty.
		noticeContent = noticeContent.replace("\n", " ");
		if (noticeContent.equals("")) {
			ToastManager.repeatToast(getContext(), "通知内容不能为空");

			btnSend.setEnabled(true);

		} else {

			String encodeStr = null;
			try {
				// Encoded as UTF-8 form data, so "a b" becomes "a+b". This encoded string is what
				// sendNotice puts in the notice.
				encodeStr = URLEncoder.encode(noticeContent, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			noticeContent = encodeStr;

			if (classId.equals("")) {
				ToastManager.repeatToast(YXTNewSendNoticeActivity.this, "请选择班级");
				btnSend.setEnabled(true);

			} else {
				// 发通知
				mFileList.clear();
				// The images are read from the adapter at send time, so anything added or removed
				// since the screen opened is reflected.
				mTargetImageArrayList = mImageContaionerAdapter.getImageListParams();
				imageList = new ArrayList<String>();
				noticeJson = new YXTNoticeJson();
				// 如果mTargeImageList大小0，说明没有选中图片，直接上传通知，如果大于0，就要先上传图片
				if (mTargetImageArrayList.size() != 0) {
					for (int i = 0; i < mTargetImageArrayList.size(); i++) {
						// Each picked image's original path becomes one upload file, keeping the
						// adapter's order.
						File file = new File(mTargetImageArrayList.get(i).getOriginImagePath());
						mFileList.add(file);
					}

					setProgressBarVisibility(View.VISIBLE);

					CloudClientYXT.uploadFiles(getContext(), ConstantYXT.ADD_IMAGES, NetImplYxt.getInstance().getPostStrWithUploadfiles(mUserId), mFileList, new JSONResultHandler() {

						@Override
						public void onSuccess(String jsonString) {
							LogUtil.e("++++++", jsonString);
							setProgressBarVisibility(View.GONE);
							YXTUploadResult result = JSON.parseObject(jsonString, YXTUploadResult.class);
							// Status 1 means the upload succeeded; any other status re-enables
							// sending and shows a failure toast.
							switch (result.getStatus()) {

							case 1:// (上传成功)
								String content = result.getContent();
								// The content is a JSON array of stored file names. Entry i is
								// taken for file i, so the array must have at least as many
								// entries as files sent.
								List<Object> date = JSON.parseArray(content);
								for (int index = 0; index < mFileList.size(); index++) {
									String uploadFileName = date.get(index).toString();
									imageList.add(uploadFileName);
								}
								// The notice goes out only after every uploaded name is in
								// imageList.
								sendNotice();
								break;

							default: // 上传失败
								setProgressBarVisibility(View.GONE);
								btnSend.setEnabled(true);
								ToastManager.showToast(getContext(), "图片上传失败");
								break;
							}

						}
						@Override
						public void onError(String errorMessage) {
							setProgressBarVisibility(View.GONE);
							btnSend.setEnabled(true);
							// Only this error text, whatever its ssl address, gets the oversized-image
							// hint; any other failure message is shown to the user as received.
							if (errorMessage.startsWith("javax.net.ssl.SSLException: Write error: ssl=")
									&& errorMessage.endsWith(": I/O error during system call, Connection reset by peer")) {
								ToastManager.showToast(getContext(), "图片超过100M,请不要使用原图");
							} else {
								ToastManager.showToast(getContext(), errorMessage);
							}
						}
					});

				} else {
					// With no images, imageList stays the empty list made above.
					sendNotice();
				}

			}
		}
	}

	/**
	 * @Title: sendNotice
	 * @Description: 发送通知的统一方法
	 * @return: void
	 */
	private void sendNotice() {
		Gson gson = new Gson();
		// Reads the fields prepared by sendMessage: the encoded text, the joined class ids, the
		// audience flag and the image names. It must only run after sendMessage has created
		// noticeJson.
		noticeJson.setUserId(mUserId);
		noticeJson.setType(sendFlag);
		noticeJson.setContent(noticeContent);
		noticeJson.setClassId(classId);
		noticeJson.setImages(imageList);
		String json = gson.toJson(noticeJson);
		// The notice is serialised by Gson and then wrapped by the network helper into the request
		// body.
		String jsString = NetImplYxt.getInstance().getPostStrWithPublishVote(json);

		CloudClientYXT.doHttpRequest(getContext(), ConstantYXT.SendNoticeByClass, jsString, "发送", new JSONResultHandler() {

			@Override
			public void onSuccess(String response) {
				setProgressBarVisibility(View.GONE);
				ToastManager.showToast(getContext(), "发送成功");
				// Clearing the box before saving stores an empty draft, so the next visit starts
				// blank.
				noticeContentEditText.setText("");
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putString("content", noticeContentEditText.getText().toString());
				editor.commit();
				finish();
			}

			@Override
			public void onError(String errorMessage) {
				setProgressBarVisibility(View.GONE);
				btnSend.setEnabled(true);
				ToastManager.showToast(getContext(), errorMessage);
			}
		});

	}

	/**
	 * 班级选择列表适配器
	 */
	class ClassListAdapter extends BaseAdapter {

		public ClassListAdapter() {
		}

		@Override
		public int getCount() {
			// Zero until setClassName fills the list, so the grid stays empty while user info is
			// loading or if it failed.
			return groupNameList.size();
		}

		@Override
		public Object getItem(int position) {

			return groupNameList.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			if (convertView == null) {

				// Rows are inflated once and reused, so every field on a reused row is reset
				// below.
				convertView = getLayoutInflater().inflate(R.layout.list_item_choose, null);
			}

			final CheckBox group = (CheckBox) convertView.findViewById(R.id.group_name);
			String groupName = groupNameList.get(position).get("className");
			// The checkbox state comes from choiceIdArray, not the view, because a reused row
			// still shows its previous check state.
			group.setChecked(choiceIdArray[position] != null);

			if (groupName == null) {// 没有班级名时不显示
				convertView.setVisibility(View.GONE);
			} else {// 显示班级名

				convertView.setVisibility(View.VISIBLE);
				group.setText(groupName);
			}

			group.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// The listener is replaced on each bind, so it writes to the position this row
					// currently shows: the class id when checked, null when unchecked.
					if (group.isChecked()) {
						choiceIdArray[position] = groupNameList.get(position).get("classId");
					} else {
						choiceIdArray[position] = null;
					}
				}
			});

			return convertView;
		}

	}

	@Override
	protected Context getContext() {

		return this;
	}

	/**
	 * @Description:选择通知的接收对象
	 * @param @param v
	 * @return: void
	 */

	public void changeParent(View v) {
		// Each of the four change methods highlights its own label blue, greys the other three and
		// sets sendFlag to its audience.
		allTextView.setTextColor(Color.rgb(170, 170, 170));
		studentTextView.setTextColor(Color.rgb(170, 170, 170));
		parentTextView.setTextColor(Color.rgb(62, 158, 239));
		teacherTextView.setTextColor(Color.rgb(170, 170, 170));
		sendFlag = "Parent";
	}

	public void changeTeacher(View v) {
		allTextView.setTextColor(Color.rgb(170, 170, 170));
		studentTextView.setTextColor(Color.rgb(170, 170, 170));
		parentTextView.setTextColor(Color.rgb(170, 170, 170));
		teacherTextView.setTextColor(Color.rgb(62, 158, 239));
		sendFlag = "Teacher";
	}

	public void changeStu(View v) {
		allTextView.setTextColor(Color.rgb(170, 170, 170));
		studentTextView.setTextColor(Color.rgb(62, 158, 239));
		parentTextView.setTextColor(Color.rgb(170, 170, 170));
		teacherTextView.setTextColor(Color.rgb(170, 170, 170));
		sendFlag = "Student";
	}

	public void changeAll(View v) {
		allTextView.setTextColor(Color.rgb(62, 158, 239));
		studentTextView.setTextColor(Color.rgb(170, 170, 170));
		parentTextView.setTextColor(Color.rgb(170, 170, 170));
		teacherTextView.setTextColor(Color.rgb(170, 170, 170));
		sendFlag = "All";
	}

	/**
	 * @Title: choosePicture
	 * @Description: 选择照片的对话框选择框
	 * @param @param v
	 * @return: void
	 */
	public void choosePicture(View v) {

		// The dialog is shown before its content is set; the layout is then placed directly into
		// the dialog window.
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_image_notice, null);

		TextView takePhotoTextView = (TextView) view.findViewById(R.id.take_photo);
		TextView photoAlbumTextView = (TextView) view.findViewById(R.id.photo_album);

		takePhotoTextView.setOnClickListener((new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent it = new Intent(YXTNewSendNoticeActivity.this, MyCameraActivity.class);
				// The camera is started with request code 0, and its result comes back through
				// onActivityResult to the image adapter.
				startActivityForResult(it, 0);
				dialog.dismiss();
			}
		}));

		photoAlbumTextView.setOnClickListener((new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The multiselect flag is set before the album opens. The album isn't started for
				// a result, so new picks are picked up by the refresh in onRestart.
				Bimp.isMulti = true;
				Intent intent = new Intent();
				intent.setClass(YXTNewSendNoticeActivity.this, MultiselectActivity.class);
				startActivity(intent);
				dialog.dismiss();
			}
		}));

		Window window = dialog.getWindow();
		window.setContentView(view);

		WindowManager manager = getWindowManager();

		Display display = manager.getDefaultDisplay();

		android.view.WindowManager.LayoutParams params = dialog.getWindow().getAttributes();

		// The dialog spans 70% of the display width; for example, a 1080-pixel-wide display gives
		// 756.
		params.width = (int) (display.getWidth() * 0.7);

		dialog.getWindow().setAttributes(params);

	}

	@Override
	public void onResume() {
		super.onResume();

		// Marks the messaging client's chatting account as "all" while this screen is in front;
		// onPause resets it to the none value.
		NIMClient.getService(MsgService.class).setChattingAccount("all", SessionTypeEnum.None);
	}

	@Override
	public void onPause() {
		super.onPause();
		NIMClient.getService(MsgService.class).setChattingAccount(MsgService.MSG_CHATTING_ACCOUNT_NONE, SessionTypeEnum.None);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// 拍照或选图返回后刷新图片
		if (mImageContaionerAdapter != null) {
			mImageContaionerAdapter.reflashPic();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		if (mImageContaionerAdapter != null) {
			// Results are forwarded only when the adapter exists, which initView ensures once the
			// screen is built.
			mImageContaionerAdapter.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 按下按键时

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 处理返回按键
			SharedPreferences.Editor editor = sharedPreferences.edit();
			// The back key saves the draft just like the title back button, then finishes the
			// screen; other keys go to default handling.
			editor.putString("content", noticeContentEditText.getText().toString());
			editor.commit();
			finish();
			return false;

		}
		return super.onKeyDown(keyCode, event);
	}

}
