/*
 * Runs the screen for composing a class-circle post made of text and images, sent to one or more
 * classes. A send click URL-encodes the text and collects image paths from ImageContainerAdapter,
 * then checks that there is something to post and a target class. It then calls send(), which
 * uploads the files, turns the returned file names into YXTAttach entries and posts a Gson-built
 * YXTSendFriendCircle. The target class ids come from the user's room list in inintJurisdiction
 * and can be replaced by the result of YXTChoiceClassActivity. A second grid, backed by
 * PicListAdapter, mirrors the static Bimp state, which a background thread turns into compressed
 * thumbnails; updateTVOnMain disables the send button during a request and re-enables it on
 * failure paths.
 */
package cn.com.ixvozo.shopping.yunxiaotong.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.ixvozo.library.utils.BitmapCompressV2;
import cn.com.ixvozo.library.utils.JSONResultHandler;
import cn.com.ixvozo.library.utils.ToastManager;
import cn.com.ixvozo.library.utils.UploadPictures;
import cn.com.ixvozo.shopping.R;
import cn.com.ixvozo.shopping.yunxiaotong.BaseActivityYxt;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTAttach;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTRoomInfo;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTSendFriendCircle;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTUploadResult;
import cn.com.ixvozo.shopping.yunxiaotong.multiselect.Bimp;
import cn.com.ixvozo.shopping.yunxiaotong.multiselect.FileUtils;
import cn.com.ixvozo.shopping.yunxiaotong.multiselect.MultiselectActivity;
import cn.com.ixvozo.shopping.yunxiaotong.multiselect.PhotoActivity;
import cn.com.ixvozo.shopping.yunxiaotong.net.ConstantYXT;
import cn.com.ixvozo.shopping.yunxiaotong.net.NetImplYxt;
import cn.com.ixvozo.shopping.yunxiaotong.pick_images.ImageContainerAdapter;
import cn.com.ixvozo.shopping.yunxiaotong.pick_images.ImageParams;
import cn.com.ixvozo.shopping.yunxiaotong.rebuild.activity.MyCameraActivity;
import cn.com.ixvozo.shopping.yunxiaotong.util.BitmapCompress;
import cn.com.ixvozo.shopping.yunxiaotong.util.GlobalDatasYxt;
import cn.sharesdk.framework.ShareSDK;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class YXTSendDynamicActivity extends BaseActivityYxt {

	/**
	 * Comma-separated room ids, each cut before its "@"; an empty string means no class and blocks
	 * sending.
	 */
	private String classId;
	private TextView className;
	private EditText contentEditText;

	/**
	 * Set from the camera result with result code 512 before that image is compressed and queued
	 * in Bimp.drr.
	 */
	private String localPicPath = "";
	private PicListAdapter picListAdapter;
	private GridView gridView;
	/**
	 * One map per thumbnail, holding the compressed image path under the key "pic";
	 * PicListAdapter.loading replaces its contents on the main thread.
	 */
	private List<HashMap<String, String>> picList;
	private static final String PATH = ConstantYXT.ALBUM_PATH + "dynamic/";
	Button send;

	private String dynamicContent;
	private YXTSendFriendCircle attachJson;
	private String userId;
	/**
	 * Rebuilt on every send click from the container adapter's original paths; its order must
	 * match the order of file names in the upload response.
	 */
	private List<String> filesList=new ArrayList<String>();
	private ArrayList<ImageParams> mTargetImageArrayList = new ArrayList<ImageParams>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the soft keyboard closed when the screen opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		setContentView(R.layout.activity_send_dynamic);

		// initPickImage must run before any send click or onActivityResult, because both
		// dereference mImageContaionerAdapter.
		ViewUtils.inject(this);
		initView();
		initBack();
		initPickImage();
	}

	private ImageContainerAdapter mImageContaionerAdapter;
	private GridView pickImageGridView;

	private void initPickImage() {

		pickImageGridView = (GridView) findViewById(R.id.kgv_pick_image);

		mImageContaionerAdapter = new ImageContainerAdapter(
				YXTSendDynamicActivity.this);
		pickImageGridView.setAdapter(mImageContaionerAdapter);
	}

	@Override
	protected void onDestroy() {
		ShareSDK.stopSDK(this);
		super.onDestroy();
	}

	@Override
	protected void initView() {
		initTitle("发布班级圈");
		picList = new ArrayList<HashMap<String, String>>();
		contentEditText = (EditText) findViewById(R.id.content);
		className = (TextView) findViewById(R.id.class_name);
		// Must follow the className lookup above, since it writes the chosen room name into that
		// view.
		inintJurisdiction();
		Bimp.isMulti=true;
		send = (Button) findViewById(R.id.btn_right);
		send.setVisibility(View.VISIBLE);
		// The button is disabled during each request and re-enabled here and on every rejection or
		// error.
		updateTVOnMain(true);
		send.setText("发布");
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Disabling before validation stops a second tap from starting a duplicate upload
				// while this one runs.
				setProgressBarVisibility(View.VISIBLE);
				updateTVOnMain(false);
				userId = GlobalDatasYxt.getUser(getContext()).getUserid().toUpperCase();
				String encodeStr = null;
				// Empty text gives an empty string; otherwise the text is URL-encoded as UTF-8, so
				// "a b" becomes "a+b".
				if (contentEditText.getText().toString().equals("")) {
					encodeStr = "";

				} else {
					try {
						encodeStr = URLEncoder.encode(contentEditText.getText()
								.toString(), "utf-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				dynamicContent = encodeStr;
				// The files sent are the ones in the pick-image container, not the entries of
				// picList.
				mTargetImageArrayList=mImageContaionerAdapter.getImageListParams();
				filesList.clear();
				for (ImageParams ip : mTargetImageArrayList) {
					filesList.add(ip.getOriginImagePath());
				}
				// Rejects an empty post first, then a missing class; both branches hide the
				// progress bar and re-enable the button.
				if (dynamicContent.equals("") && filesList.size()== 0) {
					ToastManager.showToast(getContext(), "请发表您此刻的心情");
					setProgressBarVisibility(View.GONE);
					updateTVOnMain(true);
				} else if (classId.equals("")) {
					ToastManager.showToast(getContext(), "没有班级");
					setProgressBarVisibility(View.GONE);
					updateTVOnMain(true);

				} else {

					try {
						send();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
						updateTVOnMain(true);
					}
				}

			}

		});
		picListAdapter = new PicListAdapter();
		gridView = (GridView) findViewById(R.id.gridView);
		picListAdapter.update();
		gridView.setAdapter(picListAdapter);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// The cell at index picList.size() is the add cell and opens the picker only while fewer
		// than 9 pictures are shown; any other cell opens PhotoActivity with its index as "ID".
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, final View v,
					final int position, long id) {
				if (position == picList.size()) {
					if (position != 9) {
						choosePicture(v);
					}
				} else {
					Intent intent = new Intent(YXTSendDynamicActivity.this,
							PhotoActivity.class);
					intent.putExtra("ID", position);
					startActivity(intent);
				}
			}
		});

	}

	// Uploads the selected images first, then posts the dynamic with the returned file names
	protected void send() throws UnsupportedEncodingException {
		
		// Posts every file in filesList in one upload; the post string is built from the raw user
		// id, while the later post uses the upper-cased userId.
		UploadPictures.multiUploadFile(ConstantYXT.ADD_IMAGES, filesList, NetImplYxt.getInstance()
				.getPostStrWithUploadfiles(GlobalDatasYxt.getUser(getContext()).getUserid()), new JSONResultHandler() {

					@Override
					public void onSuccess(String jsonString) {
						// Status 1 means the upload succeeded, and content holds a JSON array of
						// stored file names. Entry i is paired with file i, so two selected files
						// give two IMAGE attachments.
						YXTUploadResult r = JSON.parseObject(jsonString, YXTUploadResult.class);
						if (r.getStatus() == 1) {
							setProgressBarVisibility(View.GONE);
							String s = r.getContent();
							List<Object> date = JSON.parseArray(s);
							List<YXTAttach> images = new ArrayList<YXTAttach>();
							attachJson = new YXTSendFriendCircle();

							for (int i = 0; i < filesList.size(); i++) {
								
								String imagePath = date.get(i).toString();
								YXTAttach attach = new YXTAttach();
								attach.setFileName(imagePath);
								attach.setType("IMAGE");
								images.add(attach);
							}
							// Resets the shared Bimp state and deletes the saved thumbnail folder
							// so the next compose starts empty.
							Bimp.bmp.clear();
							Bimp.max = 0;
							Bimp.drr.clear();
							FileUtils.deleteDir();
							sendDynamic(dynamicContent,images);


						} else {
							ToastManager.showToast(getContext(), "图片上传失败");
							setProgressBarVisibility(View.GONE);
							updateTVOnMain(true);
						}
					}
					// Fills the post object and serializes it with Gson, then sends it through the
					// same upload helper with no files. Status 1 shows a toast and closes the
					// screen; any other status shows the server message and re-enables sending.
					private void sendDynamic(String dynamicContent,List<YXTAttach> images) {
						

						Gson gson = new Gson();

						attachJson.setUserId(userId);
						attachJson.setContent(dynamicContent);
						attachJson.setClassId(classId);
						attachJson.setAttachList(images);
						String json = gson.toJson(attachJson);
						String jsString = NetImplYxt.getInstance().getPostStrWithFriendCircle(json);
						try {
							UploadPictures.multiUploadFile(ConstantYXT.ADD_FRIENDCIRCLE, null, jsString,
									new JSONResultHandler() {
										@Override
										public void onSuccess(String jsonString) {

											YXTUploadResult r = JSON.parseObject(jsonString, YXTUploadResult.class);
											if (r.getStatus() == 1) {
												ToastManager.showToast(getContext(),"发送成功");
												finish();
											}else{
												String message=r.getMessage();
												ToastManager.showToast(getContext(),message);
												updateTVOnMain(true);
											}
										}

										@Override
										public void onError(String errorMessage) {
											ToastManager.showToast(getContext(),errorMessage);
											updateTVOnMain(true);
										}
									});
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
							updateTVOnMain(true);
						}
					}
					@Override
					public void onError(String errorMessage) {
						setProgressBarVisibility(View.GONE);
						// An SSL write error ending in a connection reset is reported as an
						// oversized upload, with advice not to send original-size images.
						if (errorMessage.startsWith("javax.net.ssl.SSLException: Write error:") && errorMessage.endsWith("Connection reset by peer")) {
							ToastManager.showToast(getContext(), "图片超过100M,请不要使用原图");
						}else {
							ToastManager.showToast(getContext(), errorMessage);				
						}
						updateTVOnMain(true);
					}
				});
	


	}

	/**
	 * Each room entry is a JSON string parsed into YXTRoomInfo; entries missing either a room id
	 * or a name are skipped.
	 */
	private void inintJurisdiction() {
		String[] classIds = GlobalDatasYxt
				.getUser(YXTSendDynamicActivity.this).getRoomIds();
		classId = "";
		// With no rooms, classId stays empty and the send click will refuse to post.
		if (classIds != null && classIds.length > 0) {
			for (int i = 0; i < classIds.length; i++) {
				YXTRoomInfo data = JSON.parseObject(classIds[i],
						YXTRoomInfo.class);
				if (data.getRoomId() != null && data.getRoomName() != null) {
					// The first valid room sets classId and shows its name. Each further room appends a
					// comma and its id, and the label becomes "所有人". For example, rooms "12@a" and
					// "34@b" give classId "12,34".
					if (classId.equals("")) {
						classId = data.getRoomId().split("@")[0];
						className.setText(data.getRoomName());
					} else {
						classId = classId + ","
								+ data.getRoomId().split("@")[0];
						className.setText("所有人");

					}

				}
			}

		} else {

			classId = "";
		}

		// Opens the class chooser with request code 0 and the current classId; onActivityResult
		// reads its answer under result code 0.
		RelativeLayout choice = (RelativeLayout) findViewById(R.id.choice);
		choice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(YXTSendDynamicActivity.this,
						YXTChoiceClassActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("classId", classId);
				bundle.putString("className", "");

				intent.putExtras(bundle);
				startActivityForResult(intent, 0);

			}
		});
	}

	/**
	 * Asks for confirmation, then removes the entry at position from picList and redraws the grid.
	 */
	protected void dialog(final int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(YXTSendDynamicActivity.this);
		builder.setMessage("确认移除这张图片吗？");
		builder.setTitle("提示");
		builder.setPositiveButton("确认",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						picList.remove(position);
						picListAdapter.notifyDataSetChanged();
						dialog.dismiss();
					}
				});
		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * Offers camera or album. The camera starts with request code 0, and its result code 512 is
	 * handled in onActivityResult; the album starts MultiselectActivity without a result callback.
	 */
	public void choosePicture(View v) {
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		// The dialog is shown before its window content is replaced, because AlertDialog installs
		// its own layout when first shown.
		dialog.show();
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(
				R.layout.dialog_image_notice, null);
		TextView takePhotoTextView = (TextView) view
				.findViewById(R.id.take_photo);
		TextView photoAlbumTextView = (TextView) view
				.findViewById(R.id.photo_album);
		takePhotoTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(YXTSendDynamicActivity.this,
						MyCameraActivity.class);
				startActivityForResult(it, 0);
				dialog.dismiss();
			}
		});
		photoAlbumTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(YXTSendDynamicActivity.this,
						MultiselectActivity.class);
				startActivity(intent);
				dialog.dismiss();
			}
		});
		Window window = dialog.getWindow();
		window.setContentView(view);
		WindowManager manager = getWindowManager();
		@SuppressWarnings("deprecation")
		int width = manager.getDefaultDisplay().getWidth(); // 获取屏幕的宽
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();// 获取对话框当前的参数值
		// A 1080-pixel-wide screen gives a dialog 756 pixels wide.
		params.width = (int) (width * 0.7);// 宽度设置为屏幕的0.7
		dialog.getWindow().setAttributes(params);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Every result goes to the image container first, whatever its codes.
		mImageContaionerAdapter.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			default:
				break;
			}

		} else if (resultCode == 512) {
			if (data != null) {
				localPicPath = data.getStringExtra("localPicPath");
				final String newPicFile = BitmapCompressV2.getCompressImageFile(this, new File(localPicPath))
						.getAbsolutePath();
				Bimp.drr.add(newPicFile);
				picListAdapter.update();
			}
		} else if (resultCode == 0){
			if (data != null) {
				Bundle bundle = data.getExtras();
				if (!(bundle.getString("classId").equals("") && bundle.getString("className").equals(""))) {
					classId = bundle.getString("classId");
					className.setText(bundle.getString("className"));
				}
			}
		}
	}

	/**
	 * Shows one cell per picList entry plus a trailing add cell, so 3 pictures give 4 cells.
	 */
	class PicListAdapter extends BaseAdapter {

		/**
		 * Created while initView runs on the main thread, so its messages with what 1 redraw the
		 * grid on the UI thread.
		 */
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					picListAdapter.notifyDataSetChanged();
					break;
				}
				super.handleMessage(msg);
			}
		};

		public PicListAdapter() {
		}

		public void update() {
			loading();
		}

		@Override
		public int getCount() {
			return picList.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return picList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.list_item_action_addpic, null);
			}
			ImageView image = (ImageView) convertView
					.findViewById(R.id.imageView);
			// The trailing cell shows the add icon, or is hidden once 9 pictures fill the grid.
			if (picList.size() - position == 0) {
				if (picList.size() == 9) {
					image.setVisibility(View.GONE);
				} else {
					image.setImageBitmap(BitmapFactory.decodeResource(
							getResources(), R.drawable.add_photo_icon));
				}
			} else {
				try {
					// Decodes the stored compressed file in full each time the cell is drawn.
					String pic = picList.get(position).get("pic");
					FileInputStream fis = new FileInputStream(pic);// 得到文件输入流
					image.setImageBitmap(BitmapFactory.decodeStream(fis));// 将输入流解析为图片对象并设置给imgVeiw
					fis.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return convertView;
		}
		/**
		 * A background thread walks Bimp.drr from index Bimp.max, saving each scaled bitmap and
		 * rebuilding the whole list of compressed paths. It then posts the replacement of picList
		 * to the main thread.
		 */
		public void loading() {
			new Thread(new Runnable() {
				public void run() {
					// Tracks the size of the last list built, so the code after the loop can tell
					// whether Bimp.drr changed meanwhile.
					int listSize = picList.size();
					while (true) {
						if (Bimp.max == Bimp.drr.size()) {
							break;
						} else {
							try {
								String path = Bimp.drr.get(Bimp.max);
								System.out.println(path);
								Bitmap bm = Bimp.revitionImageSize(path);
								Bimp.bmp.add(bm);
								// The saved name is the text between the last "/" and the last
								// "."; "/a/b/img1.jpg" gives "img1".
								String newStr = path.substring(
										path.lastIndexOf("/") + 1,
										path.lastIndexOf("."));
								FileUtils.saveBitmap(bm, "" + newStr);
								// Advancing max marks this path as done; the loop ends when max
								// reaches the size of drr.
								Bimp.max++;
								Message message = new Message();
								message.what = 1;
								handler.sendMessage(message);
								final List<HashMap<String, String>> newList = new ArrayList<HashMap<String, String>>();
								for (int i = 0; i < Bimp.drr.size(); i++) {
									String Str = Bimp.drr.get(i).substring(
											Bimp.drr.get(i).lastIndexOf("/") + 1,
											Bimp.drr.get(i).lastIndexOf("."));

									final String compressImagePath = BitmapCompressV2.getCompressImageFile(
											YXTSendDynamicActivity.this, new File(Bimp.drr.get(i)))
											.getAbsolutePath();
									HashMap<String, String> m = new HashMap<String, String>();
									m.put("pic", compressImagePath);
									newList.add (m);
									
								}

								listSize = newList.size();
								handler.post(new Runnable() {
									public void run() {
										picList.clear();
										picList.addAll(newList);
										picListAdapter.notifyDataSetChanged();
									}
								});
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
					// If drr changed size during the run: an empty drr clears the list, otherwise
					// max is reset to 0 and every path is processed again; an unchanged size just
					// redraws.
					if (Bimp.drr.size() != listSize) {
						if (Bimp.drr.size() == 0) {
							handler.post(new Runnable() {
								public void run() {
									picList.clear();
								}
							});
							Message message = new Message();
							message.what = 1;
							handler.sendMessage(message);
						} else {
							Bimp.max = 0;
							picListAdapter.update();
						}

					} else {
						Message message = new Message();
						message.what = 1;
						handler.sendMessage(message);
					}

				};
			}).start();

		}
	}

	@SuppressWarnings("unused")
	private String compressedImage(String localPicPath) {
		String newPicPath = null;
		if (localPicPath == null || localPicPath.equalsIgnoreCase("")) {
			newPicPath = null;
		} else {
			Bitmap bm = BitmapFactory.decodeFile(localPicPath);
			bm = BitmapCompress.comp(bm);
			newPicPath = PATH
					+ DateFormat.format("yyyyMMddkkmmss",
							new Date()).toString()
					+ ".jpg";
			File picFile = new File(newPicPath);
			try {
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					if (!picFile.getParentFile().exists())
						picFile.getParentFile().mkdirs();
					BufferedOutputStream bos;
					bos = new BufferedOutputStream(new FileOutputStream(picFile));
					bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
					bos.flush();
					bos.close();
				} else {
					ToastManager.showToast(getContext(), "保存失败，SD卡无效");
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return newPicPath;
	}
	/**
	 * Posts to the main looper so network callbacks on any thread can toggle the button.
	 */
	public void updateTVOnMain(final boolean enable) {
		Handler mainHandler = new Handler(Looper.getMainLooper());
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if(enable){
					send.setEnabled(true);
				}else{
					send.setEnabled(false);
				}
			}
		});
	}
	@Override
	protected Context getContext() {
		return this;
	}
	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPause, which resets the chatting account when the screen leaves the
		// foreground.
		NIMClient.getService(MsgService.class)
				.setChattingAccount("all", SessionTypeEnum.None);
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		// Refreshes the image container on returning to this screen, for example from the album
		// picker.
		if (mImageContaionerAdapter != null) {
			mImageContaionerAdapter.reflashPic();
		}
	}
	@Override
	public void onPause() {
		super.onPause();
		NIMClient.getService(MsgService.class).setChattingAccount(MsgService.MSG_CHATTING_ACCOUNT_NONE, SessionTypeEnum.None);
	}
	
}
