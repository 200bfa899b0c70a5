/*
 * Lets the user compose a notice and send it to one or more of their classes. initView restores
 * the unsent draft from the "notice" preferences and fills the class grid from the user's room
 * JSON; ClassListAdapter records each checked class id in choiceIdArray. The recipient selectors
 * set sendFlag and the type selectors set noticeType. sendMessage joins the checked ids and either
 * sends text at once or uploads the picture first, then calls sendNotice with the returned
 * content. The picture arrives from the camera through onActivityResult, or from the album picker
 * through Bimp's shared static state, which onRestart consumes via loadingPic.
 */
package cn.com.ixvozo.shopping.yunxiaotong.activity;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.ixvozo.library.utils.BitmapCompressV2;
import cn.com.ixvozo.library.utils.FileUtil;
import cn.com.ixvozo.library.utils.JSONResultHandler;
import cn.com.ixvozo.library.utils.LogUtil;
import cn.com.ixvozo.library.utils.ToastManager;
import cn.com.ixvozo.shopping.R;
import cn.com.ixvozo.shopping.yunxiaotong.BaseActivityYxt;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTRoomInfo;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTUploadResult;
import cn.com.ixvozo.shopping.yunxiaotong.multiselect.Bimp;
import cn.com.ixvozo.shopping.yunxiaotong.multiselect.FileUtils;
import cn.com.ixvozo.shopping.yunxiaotong.multiselect.MultiselectActivity;
import cn.com.ixvozo.shopping.yunxiaotong.net.CloudClientYXT;
import cn.com.ixvozo.shopping.yunxiaotong.net.ConstantYXT;
import cn.com.ixvozo.shopping.yunxiaotong.net.NetImplYxt;
import cn.com.ixvozo.shopping.yunxiaotong.rebuild.activity.MyCameraActivity;
import cn.com.ixvozo.shopping.yunxiaotong.util.GlobalDatasYxt;
import cn.sharesdk.framework.ShareSDK;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.ViewUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 发通知功能界面
 */
@SuppressLint("DefaultLocale")
public class YXTSendNoticeActivity extends BaseActivityYxt {

	 /**
	  * Recipient labels; the selected one is drawn in blue (62, 158, 239) and the rest in grey
	  * (170, 170, 170).
	  */
	 TextView allTextView;
	 TextView studentTextView;
	 TextView parentTextView;
	 TextView teacherTextView;
	 EditText noticeContentEditText;
	 ImageView imageNoticeImageView;
	 Button audioNoticeButton;
	 /**
	  * Notice type labels, highlighted the same way as the recipient labels.
	  */
	 TextView textTextView;
	 TextView imageTextView;
	 TextView audioTextView;
	 
	 /**
	  * Sender id, taken from the logged-in user and upper-cased in initView.
	  */
	 private String currentId;
	 private String[] classNameArray;
	 /**
	  * Path of the chosen picture; sendMessage treats null or empty as "no picture chosen".
	  */
	 private String localPicPath = "";
	 /**
	  * Recipient group sent with the notice: "Parent", "Teacher", "Student" or "All", set by the
	  * change methods and defaulting to "Parent".
	  */
	 private String sendFlag = "";
	 /**
	  * One of the ConstantYXT MESSAGE_FLAG constants, which sendMessage uses to pick how the
	  * notice is built.
	  */
	 private String noticeType;
	 /**
	  * Body sent by sendNotice: the edited text for text notices, or the upload result's content
	  * for image notices.
	  */
	 private String noticeContent;
	 private String audioPath = "";
	 /**
	  * Comma-joined ids of the checked classes, rebuilt on every send and upper-cased when posted.
	  */
	 private String classId;
	 /**
	  * The user's rooms as JSON strings, each parsed into a YXTRoomInfo.
	  */
	 private String[] classIdArray;
	 /**
	  * Holds the class id checked at each grid position, or null when unchecked; allocated with
	  * the length of classIdArray.
	  */
	 private String[] choiceIdArray;
	 /**
	  * One map per shown class, keyed "classId" and "className".
	  */
	 private List<HashMap<String, String>> groupNameList;
	 private ClassListAdapter classListAdapter;
	 private GridView gridViewClassList;
	 /**
	  * Compressed copy of the picked image; this file is the one uploaded.
	  */
	 private File picFile;
	 /**
	  * Preferences file "notice", which keeps the unsent draft under key "content".
	  */
	 private SharedPreferences sharedPreferences;
	 private static final String PATH = ConstantYXT.ALBUM_PATH + "notice/";
	 private List<HashMap<String, String>> picList = new ArrayList<HashMap<String, String>>();
	 /**
	  * Set when the picture comes from the album picker, so onRestart knows to pull it from Bimp.
	  */
	 private boolean isAlbum = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the soft keyboard closed on entry even though the text box is shown.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.activity_send_notice);
		allTextView        = (TextView) findViewById(R.id.all);
		studentTextView     = (TextView) findViewById(R.id.stu);
		parentTextView      = (TextView) findViewById(R.id.parent);
		teacherTextView     = (TextView) findViewById(R.id.teacher);
		noticeContentEditText     = (EditText) findViewById(R.id.text_content);
		imageNoticeImageView    = (ImageView) findViewById(R.id.image_content);
		audioNoticeButton    = (Button) findViewById(R.id.audio_content);
		textTextView     = (TextView) findViewById(R.id.text_notice);
		imageTextView     = (TextView) findViewById(R.id.image_notice);
		audioTextView     = (TextView) findViewById(R.id.audio_notice);
		// Runs xUtils injection after the views above are bound by hand.
		ViewUtils.inject(this);
		initView();
	}
	@Override
	protected void onDestroy() {
		ShareSDK.stopSDK(this);
		super.onDestroy();
	}
	/**
	 * 初始化界面
	 */
	@SuppressLint("DefaultLocale")
	@Override
	protected void initView() {
		currentId = GlobalDatasYxt.getUser(getContext())
				.getUserid().toUpperCase();
		initTitle("发通知");
		// Restores any draft saved by the back button or back key.
		sharedPreferences = getSharedPreferences("notice", Context.MODE_PRIVATE);
		String contents = sharedPreferences.getString("content", "");
		noticeContentEditText.setText(contents);
		groupNameList = new ArrayList<HashMap<String, String>>();
		classListAdapter = new ClassListAdapter();
		gridViewClassList = (GridView) findViewById(R.id.gridview);
		gridViewClassList.setAdapter(classListAdapter);
		// Defaults match the highlighted labels: recipients are parents and the type is text.
		parentTextView.setTextColor(Color.rgb(62, 158, 239));
		sendFlag = "Parent";
		noticeType = ConstantYXT.MESSAGE_FLAG_TEXT;
		textTextView.setTextColor(Color.rgb(62, 158, 239));
		Button back = (Button) findViewById(R.id.left_btn);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Saves the current text as the draft before leaving.
				SharedPreferences.Editor localEditor = sharedPreferences.edit();
				localEditor.putString("content", noticeContentEditText.getText().toString());
				localEditor.commit();
				finish();
			}
		});
		Button send = (Button) findViewById(R.id.btn_right);
		send.setVisibility(View.VISIBLE);
		// The right-hand button opens the history of sent notices; the actual send goes through
		// sendMessage.
		send.setText("已发送通知");
		send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getContext(),YXTNoticeHistoryActivity.class);
				startActivity(intent);
			}
		});
		// Runs after the adapter is attached, so notifyDataSetChanged refreshes the grid.
		getClassName();
	}

	/**
	 * 初始化 班级信息
	 */
	private void getClassName() {
		classIdArray = GlobalDatasYxt.getUser(getContext()).getRoomIds();
		choiceIdArray = new String[classIdArray.length];
		if (classIdArray != null && classIdArray.length > 0) {
			for (int i = 0; i < classIdArray.length; i++) {
				YXTRoomInfo data = JSON.parseObject(classIdArray[i],
						YXTRoomInfo.class);
				// Rooms missing an id or a name are skipped and never reach the grid.
				if(data.getRoomId()!=null && data.getRoomName()!=null){
					String name = data.getRoomName();
					String classId = data.getRoomId();
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("classId", classId);
					map.put("className", name);
					groupNameList.add(map);
				}
			}
			classListAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 发送按钮：拼接所选班级并按通知类型发送
	 * 
	 * @param v
	 *            点击的视图
	 */
	public void sendMessage(View v) {
		// Joins checked ids in order; for example, entries "a", null, "c" give "a,c".
		classId = "";
		for (int i = 0; i < classIdArray.length; i++) {
			if (choiceIdArray[i] != null) {
				if (classId.equals("")) {
					classId = choiceIdArray[i];
				} else {
					classId = classId + "," + choiceIdArray[i];
				}
			}
		}
		// Nothing is sent unless at least one class is checked.
		if (classId.equals("")) {
			ToastManager.repeatToast(this, "请选择班级");
		} else if (noticeType == ConstantYXT.MESSAGE_FLAG_TEXT) {
			noticeContent = noticeContentEditText.getText().toString();
			// Newlines become spaces, so "hi\nall" is sent as "hi all".
			noticeContent = noticeContent.replace("\n", " ");
			if (noticeContent.equals("")) {
				ToastManager.repeatToast(this, "通知内容不能为空");
			} else {
				// Disables the send button so a second tap cannot post twice; sendNotice's error
				// path turns it back on.
				findViewById(R.id.send_message).setEnabled(false);
				sendNotice();
			}
		} else if (noticeType == ConstantYXT.MESSAGE_FLAG_IMAGE) {
			if (localPicPath != null && !localPicPath.equals("")) {
				// The image path is a two-step chain: first the upload, then on success sendNotice
				// with the uploaded content.
				findViewById(R.id.send_message).setEnabled(false);
				// 先上传图片，成功后以返回内容发送通知
				CloudClientYXT.doUploadHttpRequest(
						YXTSendNoticeActivity.this,
						ConstantYXT.UPLOAD_URL,
						NetImplYxt.getInstance()
						.getPostStrWithUploadYxt("jpg"),
						picFile, new JSONResultHandler() {

							@Override
							public void onSuccess(String jsonString) {
								YXTUploadResult result = JSON
										.parseObject(
												jsonString,
												YXTUploadResult.class);
								// A status of 1 is taken as success, and the result's content
								// becomes the notice body.
								if (result.getStatus() == 1) {
									noticeContent = result.getContent();
									sendNotice();
									findViewById(R.id.send_message).setEnabled(false);
								} else {
									ToastManager.showToast(
											YXTSendNoticeActivity.this,
											"图片上传失败");
									// Turns the send button back on so the user can retry after a
									// failed upload.
									findViewById(R.id.send_message).setEnabled(true);
								}
							}

							@Override
							public void onError(String errorMessage) {
								ToastManager.showToast(
										YXTSendNoticeActivity.this,
										"图片上传失败");
								findViewById(R.id.send_message).setEnabled(true);
							}
						});
			} else {
				// Shown when the image type is chosen but no picture has been loaded yet.
				ToastManager.repeatToast(this, "请选择图片");
				findViewById(R.id.send_message).setEnabled(true);
			}
		} else if (noticeType == ConstantYXT.MESSAGE_FLAG_AUDIO) {
			noticeContent = audioPath;
		}
	}

	/**
	 * 选择班级适配器
	 * 
	 */
	class ClassListAdapter extends BaseAdapter {
		/**
		 * Builds one CheckBox cell per entry in groupNameList.
		 */
		public ClassListAdapter() {
		}

		@Override
		public int getCount() {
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Reuses a recycled cell when one is given and inflates a new one only otherwise.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.list_item_choose, null);
			}
			final CheckBox group = (CheckBox) convertView
					.findViewById(R.id.group_name);
			String groupName = groupNameList.get(position).get(
					"className");
			if (groupName == null) {
				convertView.setVisibility(View.GONE);
			} else {
				convertView.setVisibility(View.VISIBLE);
				group.setText(groupName);
			}
			// Check state is set from choiceIdArray on every bind, because recycled cells keep
			// their old state.
			group.setChecked(choiceIdArray[position] != null);
			group.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The click fires after the CheckBox has toggled, so isChecked already shows
					// the new state.
					if (group.isChecked()) {
						choiceIdArray[position] = groupNameList.get(position).get("classId");
					} else {
						choiceIdArray[position]=null;
					}
				}
			});
			return convertView;
		}
	}

	/**
	 * 发送通知
	 */
	private void sendNotice() {
		// Shows the progress bar until one of the callbacks hides it.
		setProgressBarVisibility(View.VISIBLE);
		// Posts sender, recipient group, body, upper-cased class ids and type; null is passed
		// where the upload call passes a file.
		CloudClientYXT.doHttpRequest(getContext(),
				ConstantYXT.SEND_MESSAGE, NetImplYxt.getInstance()
				.getPostStrWithSendMessage(currentId,
						sendFlag, noticeContent,
						classId.toUpperCase(),
						noticeType),
				null,
				new JSONResultHandler() {

					@Override
					public void onSuccess(String response) {
						setProgressBarVisibility(View.GONE);
						showToast("发送成功");
						// Clears the text and saves the now-empty draft, so the next visit starts
						// blank.
						noticeContentEditText.setText("");
						SharedPreferences.Editor localEditor = sharedPreferences
								.edit();
						localEditor.putString("content",
								noticeContentEditText.getText().toString());
						localEditor.commit();
						finish();
					}

					@Override
					public void onError(String errorMessage) {
						setProgressBarVisibility(View.GONE);
						showToast("发送失败");
						// Lets the user try again after a failed send.
						findViewById(R.id.send_message).setEnabled(true);
					}
				});
	}

	/**
	 * 选择发送对象 家长
	 * 
	 * @param v
	 *            点击的视图
	 */
	public void changeParent(View v) {
		// Each change method greys all four labels except its own and sets the matching sendFlag.
		allTextView.setTextColor(Color.rgb(170, 170, 170));
		studentTextView.setTextColor(Color.rgb(170, 170, 170));
		parentTextView.setTextColor(Color.rgb(62, 158, 239));
		teacherTextView.setTextColor(Color.rgb(170, 170, 170));
		sendFlag = "Parent";
	}

	/**
	 * 选择发送对象 老师
	 * 
	 * @param v
	 *            点击的视图
	 */
	public void changeTeacher(View v) {
		allTextView.setTextColor(Color.rgb(170, 170, 170));
		studentTextView.setTextColor(Color.rgb(170, 170, 170));
		parentTextView.setTextColor(Color.rgb(170, 170, 170));
		teacherTextView.setTextColor(Color.rgb(62, 158, 239));
		sendFlag = "Teacher";
	}

	/**
	 * 选择发送对象 学生
	 * 
	 * @param v
	 *            点击的视图
	 */
	public void changeStu(View v) {
		allTextView.setTextColor(Color.rgb(170, 170, 170));
		studentTextView.setTextColor(Color.rgb(62, 158, 239));
		parentTextView.setTextColor(Color.rgb(170, 170, 170));
		teacherTextView.setTextColor(Color.rgb(170, 170, 170));
		sendFlag = "Student";
	}

	/**
	 * 选择发送对象 全部
	 * 
	 * @param v
	 *            点击的视图
	 */
	public void changeAll(View v) {
		allTextView.setTextColor(Color.rgb(62, 158, 239));
		studentTextView.setTextColor(Color.rgb(170, 170, 170));
		parentTextView.setTextColor(Color.rgb(170, 170, 170));
		teacherTextView.setTextColor(Color.rgb(170, 170, 170));
		sendFlag = "All";
	}

	/**
	 * 文字通知
	 * 
	 * @param v
	 *            点击的视图
	 */
	public void textNotice(View v) {
		// Each type method highlights its label, shows only the matching input widget and sets
		// noticeType.
		textTextView.setTextColor(Color.rgb(62, 158, 239));
		imageTextView.setTextColor(Color.rgb(170, 170, 170));
		audioTextView.setTextColor(Color.rgb(170, 170, 170));
		noticeContentEditText.setVisibility(View.VISIBLE);
		imageNoticeImageView.setVisibility(View.GONE);
		audioNoticeButton.setVisibility(View.GONE);
		noticeContentEditText.requestFocus();
		noticeType = ConstantYXT.MESSAGE_FLAG_TEXT;
	}

	/**
	 * 图片通知
	 * 
	 * @param v
	 *            点击的视图
	 */
	public void imageNotice(View v) {
		imageTextView.setTextColor(Color.rgb(62, 158, 239));
		textTextView.setTextColor(Color.rgb(170, 170, 170));
		audioTextView.setTextColor(Color.rgb(170, 170, 170));
		imageNoticeImageView.setVisibility(View.VISIBLE);
		noticeContentEditText.setVisibility(View.GONE);
		audioNoticeButton.setVisibility(View.GONE);
		noticeType = ConstantYXT.MESSAGE_FLAG_IMAGE;
	}

	/**
	 * 语音通知
	 * 
	 * @param v
	 *            点击的视图
	 */
	public void audioNotice(View v) {
		audioTextView.setTextColor(Color.rgb(62, 158, 239));
		imageTextView.setTextColor(Color.rgb(170, 170, 170));
		textTextView.setTextColor(Color.rgb(170, 170, 170));
		audioNoticeButton.setVisibility(View.VISIBLE);
		imageNoticeImageView.setVisibility(View.GONE);
		noticeContentEditText.setVisibility(View.GONE);
		noticeType = ConstantYXT.MESSAGE_FLAG_AUDIO;

	}
	/**
     * 图片通知界面
     * @param v 点击的视图
     */
    public void choosePicture(View v) {
    	// Dialog offering the camera or the album; it is shown first, then given its custom view
    	// and a width.
    	final android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(this).create();
        dialog.show();
        View view = LayoutInflater.from(this).inflate(
                R.layout.dialog_image_notice, null);
        TextView takePhotoTextView= (TextView) view.findViewById(R.id.take_photo);
        TextView photoAlbumTextView= (TextView) view.findViewById(R.id.photo_album);
        takePhotoTextView.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		// The camera is started with request code 0, and its path comes back through
        		// onActivityResult.
        		isAlbum = false;
        		Intent cameraIntent = new Intent(YXTSendNoticeActivity.this,
        				MyCameraActivity.class);
        		startActivityForResult(cameraIntent, 0);
        		dialog.dismiss();
        	}
        });
        photoAlbumTextView.setOnClickListener(new View.OnClickListener() {

    		@Override
    		public void onClick(View v) {
    			// Asks the picker for a single image and marks the album route for onRestart.
    			Bimp.isMulti = false;
        		isAlbum = true;
    			Intent intent = new Intent();
    			intent.setClass(YXTSendNoticeActivity.this, MultiselectActivity.class);
    			startActivity(intent);
    			dialog.dismiss();
    		}
    	});
        Window window = dialog.getWindow();
        window.setContentView(view);
        WindowManager m = getWindowManager();
        Display display = m.getDefaultDisplay();  // 为获取屏幕宽、高
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();  // 获取对话框当前的参数值
        // Sets the width to 70% of the screen; a 1080 px wide display gives 756 px.
        p.width = (int) (display.getWidth() * 0.7);    // 宽度设置为屏幕的0.7
        dialog.getWindow().setAttributes(p);     // 设置生效
	}
	/**
	 * 拍照或选图后的回传事件
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// With RESULT_OK and request code 1, the image path is read from the "_data" column of the
		// returned content URI.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				Uri uri = data.getData();
				ContentResolver cr = this.getContentResolver();
				Cursor cursor = cr.query(uri, null, null, null, null);
				cursor.moveToFirst();
				localPicPath = cursor.getString(cursor
						.getColumnIndex("_data"));
				cursor.close();
				if (localPicPath != null
						&& !localPicPath.equalsIgnoreCase("")) {
					// Compresses the picked file, and the toast reports the compressed size.
					picFile = BitmapCompressV2.getCompressImageFile(
							this, new File(localPicPath));
					try {
						String size = FileUtil
								.formatFileSize(FileUtil
										.getSingleFileSize(picFile));
						ToastManager.showToast(this,
								size);
					} catch (Exception e) {
						e.printStackTrace();
					}
					FileInputStream fis;
					try {
						fis = new FileInputStream(picFile);
						// Clears the placeholder background so only the chosen image shows.
						imageNoticeImageView.setBackgroundResource(0);
						imageNoticeImageView
								.setImageBitmap(BitmapFactory
										.decodeStream(fis));
						fis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				break;
			}
		} else if (resultCode == 512 && data != null) {
			// 自定义相机拍照返回
			localPicPath = data.getStringExtra("localPicPath");
			// Result code 512 with extras carries the saved photo path under "localPicPath".
			LogUtil.e("localPicPath", localPicPath);
			if (localPicPath != null
					&& !localPicPath.equalsIgnoreCase("")) {
				picFile = BitmapCompressV2.getCompressImageFile(
						this, new File(localPicPath));
				try {
					FileInputStream fis = new FileInputStream(picFile);
					imageNoticeImageView.setBackgroundResource(0);
					imageNoticeImageView.setImageBitmap(BitmapFactory
							.decodeStream(fis));
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				ToastManager.showToast(this, "照片保存出错，请重新拍摄");
			}
		}
	}
	/**
	 * 重写回退键事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key saves the draft, finishes and returns false; other keys go to the
		// superclass.
		boolean returns=false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			SharedPreferences.Editor localEditor = sharedPreferences.edit();
			localEditor.putString("content", noticeContentEditText.getText().toString());
			localEditor.commit();
			finish();
		} else {
			returns=super.onKeyDown(keyCode, event);
		}
		return returns;
	}
	
	/**
	 * 获取上下文
	 */
	@Override
	protected Context getContext() {
		return YXTSendNoticeActivity.this;
	}
	/**
	 * 页面启动
	 */
	@Override
	public void onResume() {
		super.onResume();
	}
	/**
	 * 页面暂停
	 */
	@Override
	public void onPause() {
		super.onPause();
	}
	/**
	 * Loads the album pick: it takes the path at index Bimp.max in Bimp.drr, advances max,
	 * compresses and decodes the file, adds the bitmap to Bimp.bmp and shows it. Any failure,
	 * including an empty drr, is caught and logged. The clean-up after the try always runs: it
	 * clears drr, resets max to 0 and deletes the picker's directory through FileUtils.deleteDir.
	 */
	private void loadingPic() {
		try {
			localPicPath = Bimp.drr.get(Bimp.max);
			Bimp.max += 1;
			picFile = BitmapCompressV2.getCompressImageFile(YXTSendNoticeActivity.this,
					new File(localPicPath));
			try {
				FileInputStream fis = new FileInputStream(picFile);
				Bitmap bm = BitmapFactory.decodeStream(fis);
				fis.close();
				Bimp.bmp.add(bm);
				imageNoticeImageView.setBackgroundResource(0);
				imageNoticeImageView.setImageBitmap(bm);
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Bimp.drr.clear();
		Bimp.max = 0;
		FileUtils.deleteDir();
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		// onRestart fires when the activity returns to the front after the album picker was opened
		// with startActivity.
		if(isAlbum) {
			loadingPic();
		}
	}
}
