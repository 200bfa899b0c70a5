/*
 * Lets a user compose and publish an activity post (title, description, class scope, start and end
 * time, allowed work types, top flag and pictures) and keeps an unsent draft between visits.
 * onCreate restores the draft from SharedPreferences before the init methods bind views and
 * listeners. Pressing the right-hand button disables it and runs publishAction, which validates
 * the form, uploads any picked pictures and then posts the activity JSON; each failed check or
 * request re-enables the button through updateTVOnMain. onPause saves the form as a draft, or
 * clears the stored preferences once a post has succeeded. The picture grid's list and the shared
 * Bimp.drr list are kept index-aligned, with an "icon" entry standing for the add tile.
 */
package cn.com.ixvozo.shopping.yunxiaotong.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.ixvozo.library.utils.BitmapCompressV2;
import cn.com.ixvozo.library.utils.CustomDatePicker;
import cn.com.ixvozo.library.utils.JSONResultHandler;
import cn.com.ixvozo.library.utils.ToastManager;
import cn.com.ixvozo.library.utils.UploadPictures;
import cn.com.ixvozo.library.view.KGridView;
import cn.com.ixvozo.shopping.R;
import cn.com.ixvozo.shopping.yunxiaotong.BaseActivityYxt;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTActionScopeClassInfo;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTActionScopeGradeInfo;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTAddActionData;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTUploadResult;
import cn.com.ixvozo.shopping.yunxiaotong.multiselect.Bimp;
import cn.com.ixvozo.shopping.yunxiaotong.multiselect.FileUtils;
import cn.com.ixvozo.shopping.yunxiaotong.net.CloudClientYXT;
import cn.com.ixvozo.shopping.yunxiaotong.net.ConstantYXT;
import cn.com.ixvozo.shopping.yunxiaotong.net.NetImplYxt;
import cn.com.ixvozo.shopping.yunxiaotong.pick_images.ImageContainerAdapter;
import cn.com.ixvozo.shopping.yunxiaotong.pick_images.ImageParams;
import cn.com.ixvozo.shopping.yunxiaotong.rebuild.adapter.YXTActionPictureAdapter;
import cn.com.ixvozo.shopping.yunxiaotong.util.GlobalDatasYxt;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class YXTPublishActionActivity extends BaseActivityYxt {
	/**
	 * Request code for the scope screen; onActivityResult matches on it alongside the literal
	 * codes 111 and 222.
	 */
	private static final int ACTION_SCOPE_FLAG = 11;
	private static final String FLAG = YXTPublishActionActivity.class.getSimpleName();// SharedPreferences 名称
	/**
	 * Preference key under which the draft YXTAddActionData is stored as Gson JSON; onPause writes
	 * it and onCreate reads it back.
	 */
	private static final String SAVE_DATA_FLAG = "ActionData";
	private static final String PATH = ConstantYXT.ALBUM_PATH + "action/";
	// 活动标题edittext
	private EditText mActionTitleEditView;
	// 活动标题hint
	private TextView mActionTitleHintTextView;
	// 活动内容
	private EditText mActionContentEditText;
	// 范围
	private RelativeLayout mActionScopeRelativeLayout;
	// 开始时间
	private RelativeLayout mActionStartTimeRelativeLayout;
	private TextView mActionStartTimeTextView;
	// 结束时间
	private TextView mActionFinishTimeTextView;
	private RelativeLayout mActionFinishTimeRelativeLayout;
	// 活动类型
	// 文字
	private CheckBox mActionTextCheckBox;
	// 图片
	private CheckBox mActionImageCheckBox;
	// 语音
	private CheckBox mActionVoiceCheckBox;
	// 是否置顶
	private CompoundButton mActionDisplayTopCommpoundButton;
	private TextView mActionScopeTextView;// 显示活动范围
	// 活动照片显示
	private KGridView mActionImageGridView;
	private YXTActionPictureAdapter mActionPictureAdapter;// 适配器

	private TextView mPublishButtonTextView;
	public Activity yxtPublishActionActivity = this;
	private YXTPublishActionActivity mActivity = this;
	private boolean sendSuccessFlag = false;
	private boolean publishOnClick = false;

	/**
	 * Shared form state: restored from the draft, filled from the views by getActionData or
	 * publishAction, and serialized as the request body by upLoadAction.
	 */
	private YXTAddActionData mActionData = new YXTAddActionData();
	/**
	 * Backing list of the picture grid: picked file paths in order, followed by an "icon" entry
	 * while fewer than nine pictures are present, so position i matches Bimp.drr.get(i).
	 */
	private ArrayList<String> mImageArrayList = new ArrayList<String>();
	private String mUserId = "";
	private SharedPreferences sharedPreferences;
	private Gson gson = new Gson();
	private List<YXTActionScopeGradeInfo> mActionScopeGradeInfos = new ArrayList<YXTActionScopeGradeInfo>();
	private CustomDatePicker customDatePicker;
	private ImageContainerAdapter mImageContaionerAdapter;
	/**
	 * Filled from the pick-image adapter at publish time; its original paths are what get
	 * uploaded.
	 */
	private ArrayList<ImageParams> mTargetImageArrayList = new ArrayList<ImageParams>();

	private GridView pickImageGridView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the keyboard closed when the screen opens even though it starts with edit fields.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.activity_publish_action);

		sharedPreferences = getSharedPreferences(FLAG, Context.MODE_PRIVATE);

		// The id is upper-cased once here and reused both in the action data and in the picture
		// upload request.
		mUserId = (GlobalDatasYxt.getUser(getContext()).getUserid()).toUpperCase();
		String data = sharedPreferences.getString(SAVE_DATA_FLAG, null);
		if (data != null) {
			// A saved draft replaces the empty data object before any init method reads it, so
			// restored title, description and target flow into the views.
			mActionData = gson.fromJson(data, YXTAddActionData.class);
		}

		// Order matters: initView must bind every view before the other init methods set text or
		// listeners on them.
		initView();
		initActionTextContent();
		initActionPicture();
		initActionDisplayTop();
		initActionDate();
		initPickImage();
	}

	/**
	 * 初始化选择图片
	 */
	private void initPickImage() {
		pickImageGridView = (GridView) findViewById(R.id.kgv_pick_image);
		mImageContaionerAdapter = new ImageContainerAdapter(yxtPublishActionActivity);
		pickImageGridView.setAdapter(mImageContaionerAdapter);

	}

	// 发表活动内容
	@SuppressLint("SimpleDateFormat")
	private void publishAction() {
		// Validation order is scope, title, description, time range, work type; the first failure
		// toasts, re-enables the button and returns, so only one message shows at a time.
		publishOnClick = true;
		// Title and description are URL-encoded before the emptiness checks; an empty field
		// encodes to "" and is rejected below.
		mActionData.setTitle(enCodeText(mActionTitleEditView.getText().toString()));
		mActionData.setDescribe(enCodeText(mActionContentEditText.getText().toString()));
		mActionData.setUserId(mUserId);
		mActionData.setRange(2);
		mActionData.setStartTime(mActionStartTimeTextView.getText().toString());
		mActionData.setEndTime(mActionFinishTimeTextView.getText().toString());

		getActionType();// 获取内容种类

		if (mActionData.getTarget() == null || "".equals(mActionData.getTarget())) {
			updateTVOnMain(true);
			ToastManager.showToast(getContext(), "请选择活动范围");
			return;
		}
		if (mActionData.getTitle() == null || mActionData.getTitle().equals("")) {
			updateTVOnMain(true);
			ToastManager.showToast(getContext(), "活动标题不能为空");
			return;
		}
		if (mActionData.getDescribe() == null || mActionData.getDescribe().equals("")) {
			updateTVOnMain(true);
			ToastManager.showToast(getContext(), "活动内容不能为空");
			return;
		}

		// 得到开始时间和结束时间的毫秒数
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String date = sDateFormat.format(new Date());
		try {
			Date d0 = df.parse(date);
			Date d1 = df.parse(mActionData.getStartTime());
			Date d2 = df.parse(mActionData.getEndTime());
			long startDiff = d1.getTime() - d0.getTime();// 得到开始时间与当前时间的差值
			long endStartDiff = d2.getTime() - d1.getTime();// 得到结束时间与开始时间的差值
			long nowEndDiff = d2.getTime() - d0.getTime();// 得到结束时间与当前时间的差值

			// The end must lie after now and after the start; e.g. start 10:00 and end 10:00 on
			// the same day gives endStartDiff 0 and shows the second message.
			if (nowEndDiff <= 0) {
				ToastManager.showToast(getContext(), "结束时间必须大于当前时间");
				updateTVOnMain(true);
				return;
			} else if (endStartDiff <= 0) {

				ToastManager.showToast(getContext(), "结束时间必须大于开始时间");
				updateTVOnMain(true);
				return;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}

		if (!mActionData.isAllowText() && !mActionData.isAllowImage() && !mActionData.isAllowAudio()) {
			ToastManager.showToast(getContext(), "请选择作品类型");
			updateTVOnMain(true);
			return;
		}

		// Pictures are uploaded first; the activity itself is posted only from that upload's
		// success path, or straight away when none were picked.
		getActionPicture();// 先判断是否有图片，有的话就传图片，不是就直接创建活动
	}

	/**
	 * Serializes the whole mActionData, wraps it with NetImplYxt and posts it to ADD_ACTIVITY; it
	 * runs only after the image list has been set.
	 */
	private void upLoadAction() {
		Gson gson = new Gson();
		String actionData = gson.toJson(mActionData);
		String content = NetImplYxt.getInstance().getPostStrWithPublishAction(actionData);
		CloudClientYXT.doHttpRequest(getContext(), ConstantYXT.ADD_ACTIVITY, content, null, new JSONResultHandler() {

			@Override
			public void onSuccess(String response) {
				ToastManager.showToast(getContext(), "发布成功");
				// The flag is set before finish() so the onPause that follows clears the stored
				// draft instead of saving it again.
				sendSuccessFlag = true;
				setProgressBarVisibility(View.GONE);
				finish();
			}

			@Override
			public void onError(String errorMessage) {
				updateTVOnMain(true);
				ToastManager.showToast(getContext(), errorMessage);
				setProgressBarVisibility(View.GONE);
			}
		});
	}

	// 控制置顶活动显示函数
	private void initActionDisplayTop() {
		// The top flag always starts false, whatever the restored draft held, and only the switch
		// listener changes it.
		mActionData.setIsTop(false);
		mActionDisplayTopCommpoundButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					mActionDisplayTopCommpoundButton.setText("置顶活动：是");
					mActionData.setIsTop(true);
				} else {
					mActionDisplayTopCommpoundButton.setText("置顶活动：否");
					mActionData.setIsTop(false);
				}
			}
		});
	}

	/**
	 * Copies the current view contents into mActionData the same way as publishAction, without
	 * validating; onPause uses it to build the draft.
	 */
	private void getActionData() {
		mActionData.setTitle(enCodeText(mActionTitleEditView.getText().toString()));
		mActionData.setDescribe(enCodeText(mActionContentEditText.getText().toString()));
		mActionData.setUserId(mUserId);
		mActionData.setRange(2);
		mActionData.setStartTime(mActionStartTimeTextView.getText().toString());
		mActionData.setEndTime(mActionFinishTimeTextView.getText().toString());
		getActionType();// 获取内容种类

	}

	// 转码
	private String enCodeText(String text) {
		String encodeStr = null;
		if (text.equals("") || (text == null)) {
			encodeStr = "";
		} else {
			try {
				encodeStr = URLEncoder.encode(text, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return encodeStr;
	}

	/**
	 * With a non-empty list the paths are sent in one multi-file request and the returned server
	 * paths become the action's images; with an empty list the empty list itself is set and the
	 * action is posted directly.
	 */
	private void uploadPicture(ArrayList<String> images) throws UnsupportedEncodingException {
		final ArrayList<File> imageFiles = new ArrayList<File>();
		if (images.size() > 0) {
			for (int i = 0; i < images.size(); i++) {
				imageFiles.add(new File(images.get(i)));
			}

			// The progress bar stays up until upLoadAction finishes or an error path hides it.
			setProgressBarVisibility(View.VISIBLE);
			UploadPictures.multiUploadFile(ConstantYXT.ADD_IMAGES, images,
					NetImplYxt.getInstance().getPostStrWithUploadfiles(mUserId), new JSONResultHandler() {

						@Override
						public void onSuccess(String jsonString) {
							YXTUploadResult result = JSON.parseObject(jsonString, YXTUploadResult.class);
							// Status 1 means success; content is a JSON array whose elements are
							// turned to strings, one per uploaded picture, before the action is
							// posted.
							if (result.getStatus() == 1) {
								String content = result.getContent();
								List<Object> dataList = JSON.parseArray(content);

								List<String> imageList = new ArrayList<String>();
								for (int i = 0; i < dataList.size(); i++) {
									imageList.add(dataList.get(i).toString());
								}
								mActionData.setImages(imageList);
								upLoadAction();
							} else {
								updateTVOnMain(true);
								setProgressBarVisibility(View.GONE);
								ToastManager.showToast(getContext(), result.getMessage());
							}
						}

						@Override
						public void onError(String errorMessage) {
							updateTVOnMain(true);
							setProgressBarVisibility(View.GONE);
							// The error text must match this message, whatever its ssl address; any
							// other text is shown as is.
							if (errorMessage.startsWith("javax.net.ssl.SSLException: Write error: ssl=")
									&& errorMessage.endsWith(": I/O error during system call, Connection reset by peer")) {
								// This specific reset error is shown as a message that the
								// pictures exceed 100M and originals should not be used.
								ToastManager.showToast(getContext(), "图片超过100M,请不要使用原图");
							} else {
								ToastManager.showToast(getContext(), errorMessage);
							}
						}

					});
		} else {
			mActionData.setImages(images);
			upLoadAction();
		}
	}

	private void getActionPicture() {

		// The paths sent come from the pick-image adapter, not the "icon"-padded list, which the
		// picture grid keeps showing (and the draft keeps) if publishing fails.
		mTargetImageArrayList = mImageContaionerAdapter.getImageListParams();
		ArrayList<String> images = new ArrayList<String>();
		for (ImageParams imageParams : mTargetImageArrayList) {
			images.add(imageParams.getOriginImagePath());// 选择的原始图片地址
		}
		try {
			uploadPicture(images);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// While this screen is in front the chatting account is set to "all" on the NIM message
		// service; onPause resets it to none.
		NIMClient.getService(MsgService.class).setChattingAccount("all", SessionTypeEnum.None);
	}

	@Override
	protected void onPause() {
		super.onPause();
		NIMClient.getService(MsgService.class).setChattingAccount(MsgService.MSG_CHATTING_ACCOUNT_NONE,
				SessionTypeEnum.None);// 即将进入后台

		// Both branches commit synchronously, so the draft is written before the screen can be
		// destroyed.
		SharedPreferences.Editor editor = sharedPreferences.edit();
		if (!sendSuccessFlag) {
			// The draft stores the encoded title and description plus the grid list including its
			// "icon" entry; initActionPicture later skips that entry when rebuilding Bimp.drr.
			getActionData();
			Gson gson = new Gson();
			String saveDataJson = gson.toJson(mActionData);
			String images = gson.toJson(mImageArrayList);
			editor.putString("images", images);
			editor.putString(SAVE_DATA_FLAG, saveDataJson);
			editor.commit();
		} else {
			// After a successful post every key in this preference file is cleared, including the
			// picture list.
			editor.clear();
			editor.commit();
		}
	}

	// 获取活动类型
	private void getActionType() {
		// Each work type is copied straight from its checkbox; publishAction rejects the form when
		// all three end up false.
		if (true == mActionTextCheckBox.isChecked()) {
			mActionData.setAllowText(true);
		} else {
			mActionData.setAllowText(false);
		}
		if (true == mActionImageCheckBox.isChecked()) {
			mActionData.setAllowImage(true);
		} else {
			mActionData.setAllowImage(false);
		}
		if (true == mActionVoiceCheckBox.isChecked()) {
			mActionData.setAllowAudio(true);
		} else {
			mActionData.setAllowAudio(false);
		}
	}

	// 初始化起始和结束时间
	private void initActionDate() {
		// 获取当前时间
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		// Start and end both begin at the current minute, so the end time has to be changed before
		// publishing can pass the time checks.
		String date = sDateFormat.format(new Date());

		mActionStartTimeTextView.setText(date);
		mActionStartTimeRelativeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDateTimeDialog(mActionStartTimeTextView);
			}
		});
		mActionFinishTimeTextView.setText(date);
		mActionFinishTimeRelativeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDateTimeDialog(mActionFinishTimeTextView);
			}
		});
	}

	/** set the time **/
	private void showDateTimeDialog(final TextView v) {

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
		String now = sdf.format(new Date());
		// The field is reset to now before the dialog opens, and the dialog opens on that value
		// rather than on the previous choice.
		v.setText(now);
		// The year part before the first "-" builds the lower bound, e.g. a current year Y gives
		// "Y-01-01 00:00".
		now = now.split("-")[0] + "-01-01 00:00";

		Calendar calendar = Calendar.getInstance();
		Date date = new Date(System.currentTimeMillis());
		calendar.setTime(date);
		calendar.add(Calendar.YEAR, 1);
		date = calendar.getTime();
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");

		customDatePicker = new CustomDatePicker(getContext(), new CustomDatePicker.ResultHandler() {
			@Override
			public void handle(String time) { // 回调接口，获得选中的时间
				v.setText(time);
			}
		}, now, df.format(date));

		customDatePicker.showSpecificTime(false); // 不显示时和分
		customDatePicker.setIsLoop(false); // 不允许循环滚动
		customDatePicker.show(v.getText().toString());
	}

	// 初始化活动内容
	private void initActionTextContent() {
		String title = "";
		String content = "";
		try {
			// Draft fields are stored URL-encoded, so they are decoded for display; a failure on
			// either leaves any field not yet decoded as "".
			title = URLDecoder.decode(mActionData.getTitle(), "utf-8");
			content = URLDecoder.decode(mActionData.getDescribe(), "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		mActionTitleEditView.setText(title);
		mActionContentEditText.setText(content);

		mActionTitleEditView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The counter shows the raw length first: pasting 25 characters shows "25/20", the
				// text is cut to 20, and setText runs this watcher again, showing "20/20" with no
				// further trimming.
				mActionTitleHintTextView.setText(s.length() + "/20");
				if (s.length() > 20) {
					ToastManager.showToast(getContext(), "标题最多只能输入20个字");
					s.delete(20, s.length());// 删除超出20个字的部分
					mActionTitleEditView.setText(s);
					mActionTitleEditView.setSelection(20);// 设置光标放在20个字后
				}
			}
		});
	}

	@Override
	protected void initView() {
		mActionImageGridView = (KGridView) findViewById(R.id.kgv_action_picture);
		mActionTitleEditView = (EditText) findViewById(R.id.et_action_title);
		mActionTitleHintTextView = (TextView) findViewById(R.id.tv_action_hint);
		mActionContentEditText = (EditText) findViewById(R.id.et_action_content);

		mActionScopeTextView = (TextView) findViewById(R.id.tv_scope_content);
		mActionStartTimeRelativeLayout = (RelativeLayout) findViewById(R.id.rl_action_start_time);
		mActionStartTimeTextView = (TextView) findViewById(R.id.tv_action_start_time);
		mActionFinishTimeRelativeLayout = (RelativeLayout) findViewById(R.id.rl_action_finish_time);
		mActionFinishTimeTextView = (TextView) findViewById(R.id.tv_action_end_time);
		mActionTextCheckBox = (CheckBox) findViewById(R.id.cb_type_text);
		mActionImageCheckBox = (CheckBox) findViewById(R.id.cb_type_image);
		mActionVoiceCheckBox = (CheckBox) findViewById(R.id.cb_type_voice);
		mActionDisplayTopCommpoundButton = (CompoundButton) findViewById(R.id.sw_top_state);

		// Text is checked by default so a fresh form passes the work-type check.
		mActionTextCheckBox.setChecked(true);

		// The scope label is read from the "className" preference key, which is empty when absent.
		mActionScopeTextView.setText(sharedPreferences.getString("className", ""));
		mActionScopeRelativeLayout = (RelativeLayout) findViewById(R.id.rl_action_scope);
		mActionScopeRelativeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// The previous selection is handed to the scope screen as JSON under "Grade", or
				// "" when nothing has been chosen yet.
				if (mActionScopeGradeInfos.size() > 0) {
					String grade = gson.toJson(mActionScopeGradeInfos);
					intent.putExtra("Grade", grade);
				} else {
					intent.putExtra("Grade", "");
				}
				intent.setClass(getContext(), YXTActionScopeActivity.class);
				startActivityForResult(intent, ACTION_SCOPE_FLAG);
			}
		});

		mPublishButtonTextView = (TextView) findViewById(R.id.btn_right);

		initBack();
		initRightButton("发布", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The button is disabled before publishing so repeated taps cannot start a second
				// request; only updateTVOnMain(true) on a failure path turns it back on.
				mPublishButtonTextView.setEnabled(false);
				publishAction();
			}
		});
	}

	// 用户添加活动照片
	private void initActionPicture() {
		// A stored list is restored as is, and its non-"icon" paths are pushed into the shared
		// Bimp.drr so both lists line up again; an empty stored list, or none, gets just the
		// "icon" entry.
		String images = sharedPreferences.getString("images", null);
		if (images != null) {
			mImageArrayList = gson.fromJson(images, new TypeToken<List<String>>() {
			}.getType());
			if (mImageArrayList.size() == 0) {
				mImageArrayList.add("icon");
			}
			for (int i = 0; i < mImageArrayList.size(); i++) {
				if (!mImageArrayList.get(i).equals("icon")) {
					Bimp.drr.add(mImageArrayList.get(i));
				}
			}
		} else {
			mImageArrayList.add("icon");
		}

		mActionPictureAdapter = new YXTActionPictureAdapter(getContext(), mActivity, mImageArrayList);
		mActionImageGridView.setAdapter(mActionPictureAdapter);
	}

	/**
	 * 删除图片
	 * 
	 * @param position
	 */
	public void deleteImage(int position) {
		// 9张时
		if (mImageArrayList.size() == 9) {
			if (mImageArrayList.get(8).equals("icon")) {
				mImageArrayList.remove(position);
				Bimp.drr.remove(position);
			} else {
				mImageArrayList.remove(position);
				Bimp.drr.remove(position);
				mImageArrayList.add("icon");
			}
		} else {
			mImageArrayList.remove(position);
			Bimp.drr.remove(position);
		}
		mActionPictureAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result goes to the pick-image adapter first, whatever its request code, then the
		// cases below handle scope and single-picture results.
		mImageContaionerAdapter.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case ACTION_SCOPE_FLAG:
			// 未选择范围直接返回时没有数据
			if (data == null) {
				break;
			}
			// Rebuilds the class target from the returned grades: each selected class's id and
			// name are joined by commas, e.g. selected classes A (id a1) and B (id b2) give target
			// "a1,b2" and label "A,B".
			String scopeContent = data.getStringExtra("ScopeContent");
			mActionScopeGradeInfos = gson.fromJson(scopeContent, new TypeToken<List<YXTActionScopeGradeInfo>>() {
			}.getType());
			String targetArray = "";// 班级id的数组
			String className = "";
			// An empty grade list leaves the previous target and label unchanged; a non-empty list
			// with nothing selected sets the target to "", which publishAction then rejects.
			if (mActionScopeGradeInfos.size() > 0) {
				for (int i = 0; i < mActionScopeGradeInfos.size(); i++) {
					for (int j = 0; j < mActionScopeGradeInfos.get(i).getClasses().size(); j++) {
						boolean flag = ((YXTActionScopeClassInfo) mActionScopeGradeInfos.get(i).getClasses().get(j)).isOnSelected();
						if (flag) {
							if ("".equals(targetArray)) {
								targetArray += ((YXTActionScopeClassInfo) mActionScopeGradeInfos.get(i).getClasses().get(j)).getClassId();
								className += ((YXTActionScopeClassInfo) mActionScopeGradeInfos.get(i).getClasses().get(j)).getClassName();
							} else {
								targetArray = targetArray + "," + ((YXTActionScopeClassInfo) mActionScopeGradeInfos.get(i).getClasses().get(j)).getClassId();
								className = className + "," + ((YXTActionScopeClassInfo) mActionScopeGradeInfos.get(i).getClasses().get(j)).getClassName();
							}
							// *********************************************************************************************
							// targetArray
							// 是班级id的值,如果用户选择的是多个班级，班级id用逗号分隔，例如“XXXXXX-XXXXXX-XXXXX-XXXXX-XXXXX,YYYY-YYYY-YYYY-YYYYY-YYYYY”
							// *********************************************************************************************
						}
					}
				}
				mActionScopeTextView.setText(className);
				mActionData.setTarget(targetArray);
			}
			break;
		case 111:// 从相册选择的图片
			// The gallery path is read from the MediaStore DATA column, compressed, and inserted
			// in place of the trailing "icon" entry, which is then appended again.
			if (resultCode == RESULT_OK) {
				// 得到选取图片的引用地址
				Uri uri = data.getData();
				// 查询选择图片
				Cursor cursor = getContentResolver().query(uri, null, null, null, null);
				// 返回 cursor和给定的位置
				cursor.moveToFirst();
				// 得到列索引
				int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				// 图片在的路径
				String localPicPath = cursor.getString(columnIndex);
				// 关闭Cursor
				cursor.close();
				try {
					String compressImage = BitmapCompressV2.getCompressImageFile(this, new File(localPicPath)).getAbsolutePath();
					mImageArrayList.remove(mImageArrayList.size() - 1);
					mImageArrayList.add(compressImage);
					Bimp.drr.add(compressImage);
					mImageArrayList.add("icon");
					mActionPictureAdapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case 222:// 从照相机得到的图片
			// The camera path arrives as the "localPicPath" extra with the result code 512 rather
			// than RESULT_OK.
			if (resultCode == 512 && null != data) {
				String localPicPath = data.getStringExtra("localPicPath");
				try {
					String compressImage = BitmapCompressV2.getCompressImageFile(this, new File(localPicPath)).getAbsolutePath();
					// As with the gallery case, the last entry is assumed to be "icon"; it is
					// replaced by the compressed path and re-added after it.
					mImageArrayList.remove(mImageArrayList.size() - 1);
					mImageArrayList.add(compressImage);
					Bimp.drr.add(compressImage);
					mImageArrayList.add("icon");
					mActionPictureAdapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		}

	}

	// 选择图片加载
	private void loadingPic() {
		Bimp.isAlbum = false;
		try {
			mImageArrayList.clear();
			for (int i = 0; i < Bimp.drr.size(); i++) {
				String localPicPath = Bimp.drr.get(i);
				String compressImagePath = BitmapCompressV2.getCompressImageFile(this, new File(localPicPath)).getAbsolutePath();
				mImageArrayList.add(compressImagePath);
			}

			if (Bimp.drr.size()>=9) {
				mActionPictureAdapter.notifyDataSetChanged();
			}else {
				mImageArrayList.add("icon");
				mActionPictureAdapter.notifyDataSetChanged();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		if (mImageContaionerAdapter != null) {
			// On return from another screen the pick-image adapter reloads its pictures.
			mImageContaionerAdapter.reflashPic();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Bimp.drr is shared static state, so it is emptied here, and FileUtils.deleteDir removes
		// its files, so a later screen starts without this one's pictures.
		Bimp.drr.clear();// 清除集合
		FileUtils.deleteDir();// 清除文件
	}

	@Override
	protected Context getContext() {
		return this;
	}

	/**
	 * Posts to the main looper so network callbacks can call it whatever thread they run on; true
	 * re-enables the publish button, false disables it.
	 */
	public void updateTVOnMain(final boolean enable) {// 在主线程中更新textview.enable(判断发布按钮是否可以点击)
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (enable) {
					mPublishButtonTextView.setEnabled(true);
				} else {
					mPublishButtonTextView.setEnabled(false);
				}

			}
		});
	}
}
