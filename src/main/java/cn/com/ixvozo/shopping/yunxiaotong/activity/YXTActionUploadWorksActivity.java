/*
 * Lets a user submit a work for an activity item that arrives as JSON, made of text, picked images
 * and a recorded audio clip, depending on which of the three the item allows. onCreate decodes the
 * item, builds the image picker and the views, and initActionType then hides each input the item
 * disallows. A local broadcast delivers the recorded audio and sets mAudioFilePath and mAudioTime.
 * Publishing chains asynchronous calls: images upload first, then audio, and each success adds
 * attachments to the shared mActionReply before uploadActionWorks posts it. Failure callbacks
 * re-enable the publish button.
 */
package cn.com.ixvozo.shopping.yunxiaotong.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.ixvozo.library.utils.BitmapCompressV2;
import cn.com.ixvozo.library.utils.JSONResultHandler;
import cn.com.ixvozo.library.utils.ToastManager;
import cn.com.ixvozo.library.utils.UploadPictures;
import cn.com.ixvozo.library.view.KGridView;
import cn.com.ixvozo.shopping.R;
import cn.com.ixvozo.shopping.yunxiaotong.BaseActivityYxt;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTActionList;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTActionReply;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTActionReplyAttach;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTUploadResult;
import cn.com.ixvozo.shopping.yunxiaotong.multiselect.Bimp;
import cn.com.ixvozo.shopping.yunxiaotong.multiselect.FileUtils;
import cn.com.ixvozo.shopping.yunxiaotong.net.CloudClientYXT;
import cn.com.ixvozo.shopping.yunxiaotong.net.ConstantYXT;
import cn.com.ixvozo.shopping.yunxiaotong.net.NetImplYxt;
import cn.com.ixvozo.shopping.yunxiaotong.pick_images.ImageContainerAdapter;
import cn.com.ixvozo.shopping.yunxiaotong.pick_images.ImageParams;
import cn.com.ixvozo.shopping.yunxiaotong.rebuild.adapter.YXTActionPictureAdapter;
import cn.com.ixvozo.shopping.yunxiaotong.util.AudioRecordButton;
import cn.com.ixvozo.shopping.yunxiaotong.util.AudioRecorder;
import cn.com.ixvozo.shopping.yunxiaotong.util.BitmapCompress;
import cn.com.ixvozo.shopping.yunxiaotong.util.GlobalDatasYxt;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class YXTActionUploadWorksActivity extends BaseActivityYxt implements MediaPlayer.OnCompletionListener{
	/**
	 * Self reference used as the Context for the picker adapter in initPickImage.
	 */
	private Activity yxtActionUploadWorksActivity = this;
	
	private LinearLayout mActionAudioLinearLayout;
	private LinearLayout mActionAudioDetailLinearLayout;
	private TextView mActionAudioTimeTextView;
	private TextView mActionTextContentTextView;
	private KGridView mActionImageKGridView;
	private YXTActionPictureAdapter mActionPictureAdapter;
	private FrameLayout mActionAudioFrameLayout;
	private TextView mActionAudioReStartTextView;
	private AudioRecordButton mAudioRecordButton;
	private MainReceiver audioReceiver;
	private MediaPlayer mMediaPlayer;
	private ImageView mActionAudioButtonImageView;
	private ImageView mActionAudioPlayImageView;
	private TextView mActionWorksUploadTextView;
	
	/**
	 * Decoded in onCreate; its isAllowText, isAllowImage and isAllowAudio flags decide both which
	 * views are shown and which branch publishActionWorks takes.
	 */
	private YXTActionList mActionItemContent;
	/**
	 * Thumbnail list for the KGridView. While fewer than nine real images are held, it ends with
	 * an "icon" placeholder entry, so each real image sits at the same position as its path in
	 * Bimp.drr.
	 */
	private ArrayList<String> mActionWorksImageList = new ArrayList<String>();
	private String mActionContentString = "";
	/**
	 * Reply sent to the server; its attachment list and content are reset at the start of every
	 * publish.
	 */
	private YXTActionReply mActionReply = new YXTActionReply();
	/**
	 * Order index for audio attachments; it starts at 0 and grows by one on each successful audio
	 * upload during the activity's life.
	 */
	private int fileOrderIndex = 0;
	/**
	 * Extension passed to the upload request for the audio file.
	 */
	private String extAudio = "amr";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);//软键盘默认隐藏
		setContentView(R.layout.activity_action_upload_works);
		
		// The attachment list must be non-null because publishActionWorks calls
		// getAttachList().clear() without a check.
		ArrayList<YXTActionReplyAttach> list = new ArrayList<YXTActionReplyAttach>();
		mActionReply.setAttachList(list);
		mActionReply.setContent("");
		
		Gson gson = new Gson();
		// The item must be parsed here, before initView, because initActionType dereferences
		// mActionItemContent.
		mActionContentString = getIntent().getStringExtra("ActionContent");
		mActionItemContent = gson.fromJson(mActionContentString, YXTActionList.class);
		
		// The picker grid has to exist before initView runs, because initActionType may hide
		// pickImageGridView.
		initPickImage();
		
		initView();
	}
	
	/**
	 * Folder where images picked through request code 111 are written after compression.
	 */
	private static final String PATH =ConstantYXT.ALBUM_PATH+"action/";
	private GridView pickImageGridView;
	private ImageContainerAdapter mImageContaionerAdapter;
	private ArrayList<ImageParams> mTargetImageArrayList = new ArrayList<ImageParams>();
	
	private void initPickImage(){
		pickImageGridView = (GridView)findViewById(R.id.kgv_pick_image);
		mImageContaionerAdapter = new ImageContainerAdapter(yxtActionUploadWorksActivity);
		pickImageGridView.setAdapter(mImageContaionerAdapter);
	}

	/**
	 * Removes the thumbnail and its Bimp.drr path at the same position. The list holds at most
	 * nine entries. If it is full of real images, the "icon" entry is re-added so the add button
	 * comes back. For example, with nine images, deleting position 3 leaves eight images plus
	 * "icon". If the ninth entry is already "icon", only the image is removed.
	 */
	public void deleteImage(int position) {
		if(mActionWorksImageList.size()==9){
			if(mActionWorksImageList.get(8).equals("icon")){
				mActionWorksImageList.remove(position);
				Bimp.drr.remove(position);
			}
			else{
				mActionWorksImageList.remove(position);
				Bimp.drr.remove(position);
				mActionWorksImageList.add("icon");
			}
		}
		else{
			mActionWorksImageList.remove(position);
			Bimp.drr.remove(position);
		}
		
		mActionPictureAdapter.notifyDataSetChanged();
	}

    @Override
    protected Context getContext() {
        return YXTActionUploadWorksActivity.this;
    }

	@Override
	protected void initView() {
		mActionAudioLinearLayout = (LinearLayout)findViewById(R.id.ll_action_voice);
		mActionAudioButtonImageView = (ImageView)findViewById(R.id.iv_action_start_recording);
		
		mActionAudioDetailLinearLayout = (LinearLayout)findViewById(R.id.ll_action_detail_voice);
		mActionAudioTimeTextView = (TextView)findViewById(R.id.tv_action_audio_time);
		mActionTextContentTextView = (TextView)findViewById(R.id.tv_action_works_text);
		mActionImageKGridView = (KGridView)findViewById(R.id.kgv_action_picture);
		
		mActionAudioFrameLayout = (FrameLayout)findViewById(R.id.fl_action_audio);
		mActionAudioReStartTextView = (TextView)findViewById(R.id.tv_action_audio_restart);
		mAudioRecordButton = (AudioRecordButton)findViewById(R.id.arb_audio_recording);
		mActionAudioPlayImageView = (ImageView)findViewById(R.id.iv_action_audio_play);
		
		
		// Stays hidden until the broadcast reports a recorded file that exists.
		mActionAudioDetailLinearLayout.setVisibility(View.GONE);
		
		mActionAudioDetailLinearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The path is empty before any recording and after a restart tap, so in those
				// cases a tap plays nothing.
				if(mAudioFilePath!=null&&!mAudioFilePath.equals("")){
					mActionAudioPlayImageView.setImageResource(R.drawable.action_detail_play_voice);
					playAudio(mAudioFilePath);
				}
			}
		});
		
		mActionAudioButtonImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mActionAudioFrameLayout.setVisibility(View.VISIBLE);
			}
		});
		// Discards the current recording: it hides the detail row, marks the file to be removed
		// when the VM exits, and empties the path so publishing treats audio as absent.
		mActionAudioReStartTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mActionAudioDetailLinearLayout.setVisibility(View.GONE);
				File file = new File(mAudioFilePath);
		        file.deleteOnExit();
		        mAudioFilePath = "";
			}
		});
		
		initBack();
		initTitle("上传作品");
		mActionWorksUploadTextView = (TextView)findViewById(R.id.btn_right);
		// The button is disabled before publishing to block repeat taps; the failure paths below
		// enable it again.
		initRightButton("发布", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mActionWorksUploadTextView.setEnabled(false);
				publishActionWorks();
			}
		});
		
		
		// A test recording (ready, start, stop) probes microphone access. If it throws, a toast
		// asks the user to grant the recording permission and the record button gets no recorder.
		try{
	        AudioRecorder audioRecorder = new AudioRecorder();
	        audioRecorder.ready();
	        audioRecorder.start();
	        audioRecorder.stop();
	        
	        mAudioRecordButton.setAudioRecord(new AudioRecorder());
        }catch(Exception e){
        	ToastManager.showToast(getContext(), "请在权限管理中打开录音权限");
        }
        initMediaplayer();
        // Set after initMediaplayer because that method may replace the player instance.
        mMediaPlayer.setOnCompletionListener(this);
        
        // Listens for "audio.action" broadcasts from the recorder; the receiver is unregistered in
        // onDestroy.
        audioReceiver = new MainReceiver();
    	IntentFilter intentFilter = new IntentFilter();
    	intentFilter.addAction("audio.action");
    	LocalBroadcastManager.getInstance(this).registerReceiver(audioReceiver, intentFilter); 
        
    	// Runs last because it changes the visibility of views looked up above.
    	initActionType();
	}
	
	/**
	 * Resets and releases any existing player before creating a new one, so an old instance does
	 * not keep its native resources.
	 */
	private void initMediaplayer(){
		if(mMediaPlayer!=null){
			mMediaPlayer.reset();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
        mMediaPlayer = new MediaPlayer();
	}
	
	@Override
	public void onCompletion(MediaPlayer mediaplayer) {
		mActionAudioPlayImageView.setImageResource(R.drawable.action_detail_voice);
		stopMusic();
	}

	/**
	 * reset puts the player back in the idle state so setDataSource can be called again on each
	 * replay. The stream can be closed right after setDataSource because the player holds its own
	 * reference to the descriptor. An IOException is only printed.
	 */
	private void playAudio(String fileName) {
		try {
			mMediaPlayer.reset();//把各项参数恢复到初始状态
			File file = new File(fileName);  
	        FileInputStream fis = new FileInputStream(file);  
	        try {
	        	mMediaPlayer.setDataSource(fis.getFD());
	        } finally {
	        	fis.close();
	        }
			mMediaPlayer.prepare(); //进行缓冲
			mMediaPlayer.start();//开始播放
			mMediaPlayer.setLooping(false);//不循环播放
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// 停止音乐
	private void stopMusic() {
		if (mMediaPlayer!=null&&mMediaPlayer.isPlaying()) {
			mMediaPlayer.stop();
		}
	}

	/**
	 * Images are read from the picker adapter, not from mActionWorksImageList. Example: text and
	 * images allowed with two images picked: the content is encoded, uploadPicture starts, and
	 * neither audio branch below runs, because imageCount is 2; any audio is handled inside
	 * uploadPicture's success.
	 */
	private void publishActionWorks(){
		mTargetImageArrayList = mImageContaionerAdapter.getImageListParams();
		ArrayList<String> images = new ArrayList<String>();//上传的图片，图片列表（含添加按钮）保持不变
		for(ImageParams param : mTargetImageArrayList){
			images.add(param.getOriginImagePath());
		}
		mActionReply.setActivityId(mActionItemContent.getId());
		mActionReply.setUserId(GlobalDatasYxt.getUser(getContext()).getUserid().toUpperCase());
		mActionReply.getAttachList().clear();//重新发布时附件重新上传，不保留上次的附件
		mActionReply.setContent(null);//文字也以这次输入的为准
		int imageCount = images.size();
		// When only text is allowed, non-empty text is submitted right away and empty text is
		// rejected. When other kinds are also allowed, empty text leaves content null and falls
		// through.
		if(mActionItemContent.isAllowText()){
			String content = mActionTextContentTextView.getText().toString();
			if(content!=null&&!content.equals("")){
				mActionReply.setContent(enCodeText(content));
				if(!mActionItemContent.isAllowAudio()&&!mActionItemContent.isAllowImage()){
					uploadActionWorks();//只上传文字
					return;
				}
			}else if(!mActionItemContent.isAllowAudio()&&!mActionItemContent.isAllowImage()){
				ToastManager.showToast(getContext(), "作品内容不能为空");
				mActionWorksUploadTextView.setEnabled(true);
				return;
			} 
		}
		// Picked images always go through uploadPicture first, which continues the chain. With no
		// images, publishing stops only if both the text and the audio path are empty.
		if(mActionItemContent.isAllowImage()){
			if(images.size()>0){
				try {
					uploadPicture(images);//可以是文字或者语音，但必须先上传图片
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}else if((mActionReply.getContent()==null||mActionReply.getContent().equals(""))&&(mAudioFilePath==null||mAudioFilePath.equals(""))){
				ToastManager.showToast(getContext(), "作品内容不能为空");
				mActionWorksUploadTextView.setEnabled(true);
				return;
			}
		}
		
		if(mActionItemContent.isAllowAudio()){//此时如果没有图片，则上传语音
			// Audio allowed but images not: the audio is uploaded if its file exists, otherwise
			// text alone is submitted or an empty-content toast is shown.
			if(!mActionItemContent.isAllowImage()){
				if(!mAudioFilePath.equals("")){
					audioFile = new File(mAudioFilePath);
					if(audioFile.exists()){
						uploadAudio(audioFile);
					}else if(mActionReply.getContent()==null||mActionReply.getContent().equals("")){
						ToastManager.showToast(getContext(), "文件不存在");
						mActionWorksUploadTextView.setEnabled(true);
					}
				}else if(mActionReply.getContent()!=null&&!mActionReply.getContent().equals("")){
					uploadActionWorks();
				}else{
					ToastManager.showToast(getContext(), "作品内容不能为空");
					setProgressBarVisibility(View.GONE);
					mActionWorksUploadTextView.setEnabled(true);
				}
			}else if(imageCount==0){//允许图片但没有选择图片，此时上传语音
				if(mAudioFilePath!=null&&!mAudioFilePath.equals("")){
					audioFile = new File(mAudioFilePath);
					if(audioFile.exists()){
						uploadAudio(audioFile);
					}else if(mActionReply.getContent()!=null&&!mActionReply.getContent().equals("")){
						uploadActionWorks();
					}else{
						ToastManager.showToast(getContext(), "作品内容不能为空");
						mActionWorksUploadTextView.setEnabled(true);
					}
				}else{
					uploadActionWorks();
				}
			}
		}else if(imageCount==0){//不允许语音且没有图片，直接提交作品
			uploadActionWorks();
		}
	}
	
	/**
	 * Serializes the whole reply, attachments included, with Gson. On success the activity
	 * finishes; on error the button is re-enabled and the message is shown.
	 */
	private void uploadActionWorks(){
		Gson gson = new Gson();
		String jString = gson.toJson(mActionReply);
		String content = NetImplYxt.getInstance().getPostStrWithPublishActionWorks(jString);
		
		CloudClientYXT.doHttpRequest(getContext(), ConstantYXT.ADD_ACTION_WORKS, content, null, new JSONResultHandler(){
			@Override
			public void onSuccess(String response) {
				ToastManager.showToast(getContext(), "参与成功");
				setProgressBarVisibility(View.GONE);
				finish();
			}
			
			@Override
			public void onError(String errorMessage) {
				mActionWorksUploadTextView.setEnabled(true);
				setProgressBarVisibility(View.GONE);
				ToastManager.showToast(getContext(), errorMessage);
			}
		});
	}
	
	private File audioFile;
	/**
	 * Sends one file to the upload URL. A response status of 1 counts as success; any other status
	 * goes through onError with the server message.
	 */
	private void uploadAudio(File file) {
		setProgressBarVisibility(View.VISIBLE);
		CloudClientYXT.doUploadHttpRequest(getContext(), ConstantYXT.UPLOAD_URL, NetImplYxt.getInstance().getPostStrWithUploadYxt(extAudio), file, new JSONResultHandler() {
			@Override
			public void onSuccess(String jsonString) {
				YXTUploadResult result = JSON.parseObject(jsonString, YXTUploadResult.class);

				if (result.getStatus() == 1) {
					YXTActionReplyAttach actionReplyAttach = new YXTActionReplyAttach();
					actionReplyAttach.setFileName(result.getContent());
					actionReplyAttach.setType(ConstantYXT.MESSAGE_FLAG_AUDIO);
					actionReplyAttach.setOrderIndex(fileOrderIndex++);
					// The attachment size carries the duration string from the recording
					// broadcast, not a byte count.
					actionReplyAttach.setSize(mAudioTime);
					
					mActionReply.getAttachList().add(actionReplyAttach);
					// Audio is the last upload in the chain, so the reply is submitted right after
					// its attachment is added.
					uploadActionWorks();
				} else {
					onError(result.getMessage());
				}
			}

			@Override
			public void onError(String errorMessage) {
				mActionWorksUploadTextView.setEnabled(true);
				setProgressBarVisibility(View.GONE);
				ToastManager.showToast(getContext(), errorMessage);
			}
		});
	}
	
	/**
	 * Uploads all picked images in one request, using the item's user id in upper case. On
	 * success, content is a JSON array of stored file names. Each name becomes an image attachment
	 * whose order index is its array position, so ["a","b"] gives indexes 0 and 1.
	 */
	private void uploadPicture(ArrayList<String> sources) throws UnsupportedEncodingException {
		setProgressBarVisibility(View.VISIBLE);
		UploadPictures.multiUploadFile(ConstantYXT.ADD_IMAGES, sources, 
				NetImplYxt.getInstance().getPostStrWithUploadfiles(mActionItemContent.getUserId().toUpperCase()),
				new JSONResultHandler() {
					@Override
					public void onSuccess(String jsonString) {
						YXTUploadResult result = JSON.parseObject(jsonString, YXTUploadResult.class);
						if (result.getStatus() == 1) {
							ToastManager.showToast(getContext(), "图片上传成功");
							String content = result.getContent();
							List<Object> dataList = JSON.parseArray(content);
							List<YXTActionReplyAttach> actionReplyAttachList = new ArrayList<YXTActionReplyAttach>();
							for (int i = 0; i < dataList.size(); i++) {
								YXTActionReplyAttach actionReplyAttach = new YXTActionReplyAttach();
								actionReplyAttach.setFileName(dataList.get(i).toString());
								actionReplyAttach.setType(ConstantYXT.MESSAGE_FLAG_IMAGE);
								actionReplyAttach.setOrderIndex(i);
								actionReplyAttach.setSize("");
								actionReplyAttachList.add(actionReplyAttach);
							}
							// Replaces the attachment list as a whole; any audio attachment is
							// appended after this.
							mActionReply.setAttachList(actionReplyAttachList);
							// Continues with the audio upload if a recording path is set,
							// otherwise submits the reply directly.
							if(mActionItemContent.isAllowAudio()){
								if(mAudioFilePath!=null&&!mAudioFilePath.equals("")){
									audioFile = new File(mAudioFilePath);
									if(audioFile.exists()){
										uploadAudio(audioFile);
									}else{
										onError("语音文件不存在");
									}
								}else{
									uploadActionWorks();
								}
							}else{
								uploadActionWorks();
							}
						} else {
							onError(result.getMessage());
						}
					}

					@Override
					public void onError(String errorMessage) {
						mActionWorksUploadTextView.setEnabled(true);
						setProgressBarVisibility(View.GONE);
						ToastManager.showToast(getContext(), errorMessage);
					}
				});
	}
	
	/**
	 * Hides the inputs the item disallows. The picture adapter is created only when images are
	 * allowed, and the list is then seeded with the "icon" placeholder.
	 */
	private void initActionType(){
		if(!mActionItemContent.isAllowText()){
			mActionTextContentTextView.setVisibility(View.GONE);
		}
		if(!mActionItemContent.isAllowImage()){
			mActionImageKGridView.setVisibility(View.GONE);
			pickImageGridView.setVisibility(View.GONE);
		}
		else{
			mActionWorksImageList.add("icon");
			mActionPictureAdapter = new YXTActionPictureAdapter(getContext(), this, mActionWorksImageList,1);
			mActionImageKGridView.setAdapter(mActionPictureAdapter);
		}
		if(!mActionItemContent.isAllowAudio()){
			mActionAudioLinearLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Forwards every result to the picker adapter first, then handles request codes 111 and 222,
	 * which add a compressed image to the thumbnail grid.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		mImageContaionerAdapter.onActivityResult(requestCode, resultCode, data);
		
		switch (requestCode) {
    		// Code 111 returns a content Uri; the file path is read from the "_data" column of the
    		// queried row and compressed into PATH.
    		case 111:
    			if(resultCode==RESULT_OK){
    				Uri uri = data.getData();
    			    ContentResolver contentResolver = getContentResolver();
    			    Cursor cursor = contentResolver.query(uri, null, null, null, null);
    			    cursor.moveToFirst();
    			    String localPicPath = cursor.getString(cursor.getColumnIndex("_data"));
    			    cursor.close();
    			    try {
    			    	//PATH 为压缩图片保存路径
    					String compressImage = BitmapCompress.getCompressImagePath(localPicPath, PATH);
    					// The trailing "icon" is removed, the new image is appended, and "icon" is
    					// added back so the add button stays last.
    					mActionWorksImageList.remove(mActionWorksImageList.size()- 1);
    					mActionWorksImageList.add(compressImage);
    					Bimp.drr.add(compressImage);
    					mActionWorksImageList.add("icon");
    					mActionPictureAdapter.notifyDataSetChanged();
    				} catch (Exception e) {
    					e.printStackTrace();
    				}
    			}
    			break;
    		case 222:
    			// Code 222 counts only when the result code is 512; the path comes from the
    			// "localPicPath" extra and is compressed with BitmapCompressV2.
    			if(resultCode==512&&data!=null){
    				String localPicPath = data.getStringExtra("localPicPath");
    				File inputFile = new File(localPicPath);
    				try {
						File coutputFile = BitmapCompressV2.getCompressImageFile(this, inputFile);
						String compressImage = coutputFile.getAbsolutePath();
						mActionWorksImageList.remove(mActionWorksImageList.size()- 1);
						mActionWorksImageList.add(compressImage);
						Bimp.drr.add(compressImage);
						mActionWorksImageList.add("icon");
						mActionPictureAdapter.notifyDataSetChanged();
					} catch (Exception e) {
						e.printStackTrace();
					}
    			}
    			break;
    		default:
    			break;
		}
	}
	
	//对文本进行转码以获得正确的传递
	private String enCodeText(String _text){
		String encodeStr = null;
		if(_text.equals("")||_text==null){
			return "";
		}
		try {
			encodeStr = URLEncoder.encode(_text,"utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return encodeStr;
	}
	
	/**
	 * Rebuilds the thumbnail list from the paths in Bimp.drr, compressing each one. "icon" is
	 * appended only while fewer than nine images are held, matching the limit in deleteImage.
	 */
	private void loadingPic() {
		Bimp.isAlbum = false;
		try {
			mActionWorksImageList.clear();
			for(int i=0;i<Bimp.drr.size();i++){
				String localPicPath = Bimp.drr.get(i);
				String compressImagePath = BitmapCompressV2.getCompressImageFile(this, new File(localPicPath)).getAbsolutePath();
				mActionWorksImageList.add(compressImagePath);
			}
			if(Bimp.drr.size()>=9){
				mActionPictureAdapter.notifyDataSetChanged();
			}
			else{
				mActionWorksImageList.add("icon");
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
			mImageContaionerAdapter.reflashPic();
		}
	}
	
	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(audioReceiver);
		mMediaPlayer.release();
		
		super.onDestroy();
		Bimp.drr.clear();
		FileUtils.deleteDir();
		
	}
	/**
	 * An empty string means no recording. The broadcast sets it and the restart tap empties it
	 * again.
	 */
	private String mAudioFilePath = "";
	/**
	 * Duration string from the recording broadcast; it is shown next to the clip and sent as the
	 * audio attachment size.
	 */
	private String mAudioTime = "";
	
    @Override
    protected void onResume() {
        super.onResume();
        // Sets the messaging service's current chat account while the screen is visible. onPause
        // resets it to none, so the two calls stay paired.
        NIMClient.getService(MsgService.class).setChattingAccount("all", SessionTypeEnum.None);
    }

    @Override
    protected void onPause() {
        super.onPause();
        NIMClient.getService(MsgService.class).setChattingAccount(MsgService.MSG_CHATTING_ACCOUNT_NONE, SessionTypeEnum.None);
    }
	
	/**
	 * Handles the recorder's broadcast: it stores the file path and duration, then shows the
	 * playback row only if the file exists, for example a time of "12" shows " 12''". A missing
	 * file triggers a toast about the recording permission.
	 */
	class MainReceiver extends BroadcastReceiver {//内部类用于接收广播
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("audio.action")){
				mAudioFilePath = intent.getStringExtra("filename");
				mAudioTime = intent.getStringExtra("time");
				audioFile = new File(mAudioFilePath);
		        if(audioFile.exists()){
		        	mActionAudioDetailLinearLayout.setVisibility(View.VISIBLE);
		        	mActionAudioTimeTextView.setText(" "+mAudioTime+"''");
		        }else{
		        	ToastManager.showToast(getContext(), "录音失败，在权限管理中打开录音权限");
		        }
			}
		}
	}
}
