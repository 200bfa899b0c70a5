/*
 * Shows one activity item with a paged list of its replies, and plays voice replies. onCreate
 * takes the item as Gson JSON from the "ActionContent" extra. If that extra is empty, it fetches
 * the item by "Id" and "UserId". Either way it parses a YXTActionList, shows the upload-works icon
 * only when isOpen is 1, and only then calls initPullRefreshView and initView. The list and
 * adapter are therefore built only after the item data exists. Pull-down loads page 1 of replies,
 * 10 per page, pull-up appends the next page, and onRestart reloads from page 1. The public
 * doAudioDownLoad takes an ImageView and a file id, plays a cached file or downloads it first, and
 * shares one MediaPlayer and one active icon across plays.
 */
package cn.com.ixvozo.shopping.yunxiaotong.activity;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.ixvozo.library.utils.FileUtil;
import cn.com.ixvozo.library.utils.JSONResultHandler;
import cn.com.ixvozo.library.utils.ToastManager;
import cn.com.ixvozo.library.utils.ToolUtil;
import cn.com.ixvozo.shopping.R;
import cn.com.ixvozo.shopping.yunxiaotong.BaseActivityYxt;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTActionDetail;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTActionList;
import cn.com.ixvozo.shopping.yunxiaotong.net.CloudClientYXT;
import cn.com.ixvozo.shopping.yunxiaotong.net.ConstantYXT;
import cn.com.ixvozo.shopping.yunxiaotong.net.NetImplYxt;
import cn.com.ixvozo.shopping.yunxiaotong.rebuild.adapter.YXTActionDetailAdapter;
import cn.com.ixvozo.shopping.yunxiaotong.util.AudioRecorder;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class YXTActionDetailActivity extends BaseActivityYxt implements MediaPlayer.OnCompletionListener{
	/**
	 * Downloaded voice files are stored here under their id as file name, so a later tap finds
	 * them with exists() and skips the download.
	 */
	private static final String DOWNLOAD_PATH = FileUtil.AUDIO_PATH;
	/**
	 * These comment-box views are public and set in initView; onKeyDown hides the layout on back.
	 */
	public RelativeLayout mActionCommentRelativeLayout;
	public EditText mActionCommentContentEditText;
	public TextView mActionCommentUploadTextView;
	private YXTActionDetailAdapter mActionDetailAdapter;
	private ImageView mActionUploadWorksImageView;
	/**
	 * The parsed item is also handed to the adapter in initView.
	 */
	private YXTActionList mActionItemContent;
	/**
	 * mPageIndex is the last reply page requested; pull-up increments it before the request and
	 * rolls it back on error.
	 */
	private int mActionId,mPageIndex;
	private String mUserId="";
	/**
	 * Holds the item JSON; an empty string makes onCreate fetch it from the server.
	 */
	private String mActionContentString = "";
	private MediaPlayer mMediaPlayer;
	/**
	 * Icon of the voice row currently playing; it stays null until the first doAudioDownLoad call.
	 */
	private ImageView mAudioImageView;
	private List<YXTActionDetail> mActionDetails = new ArrayList<YXTActionDetail>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_action_detail);
		// YXTActionListActivity passes the Gson-serialized item, its id as a string, and the
		// upper-cased user id.
		mActionContentString = getIntent().getStringExtra("ActionContent");
		mActionId = Integer.valueOf(getIntent().getStringExtra("Id"));
		mUserId = getIntent().getStringExtra("UserId");
		mActionUploadWorksImageView = (ImageView)findViewById(R.id.iv_right_icon);
		// Empty content means no item was passed in, so the item is loaded by id before any view
		// is set up.
		if(mActionContentString.equals("")){
            CloudClientYXT.doHttpRequest(getContext(), ConstantYXT.GetActivityDetailById,
                    NetImplYxt.getInstance().getActionContent(mUserId, mActionId), null, new JSONResultHandler() {

                @Override
                public void onSuccess(String response) {
                    // The raw response is kept so the upload button can forward it as
                    // ActionContent, just like content that arrived in the intent.
                    mActionContentString = response;
                    Gson gson = new Gson();
                    mActionItemContent = gson.fromJson(mActionContentString, YXTActionList.class);
                    if(mActionItemContent.getIsOpen() == 1){
                        mActionUploadWorksImageView.setVisibility(View.VISIBLE);
                    }else{
                        mActionUploadWorksImageView.setVisibility(View.GONE);
                    }
                    // initPullRefreshView runs before initView, which puts the adapter on
                    // mListView.
                    initPullRefreshView(true);
                    initView();
                }

                @Override
                public void onError(String errorMessage) {
                    // If loading fails, the user is sent back to the list and this screen closes,
                    // since nothing can be shown without the item.
                    ToastManager.showToast(getContext(), errorMessage);
                    Intent intent = new Intent();
                    intent.setClass(YXTActionDetailActivity.this, YXTActionListActivity.class);
                    startActivity(intent);
                    YXTActionDetailActivity.this.finish();
                }
            });
		}else{
			Gson gson = new Gson();
			mActionItemContent = gson.fromJson(mActionContentString, YXTActionList.class);
			if(mActionItemContent.getIsOpen() == 1){
				mActionUploadWorksImageView.setVisibility(View.VISIBLE);
			}else{
				mActionUploadWorksImageView.setVisibility(View.GONE);
			}
			initPullRefreshView(true);
			initView();
		}
	}

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reloads the replies from page 1 when the user comes back, for example from
        // YXTActionUploadWorksActivity.
        doPullDownRefresh();
    }

    @Override
	protected void initView() {
		mActionCommentRelativeLayout = (RelativeLayout)findViewById(R.id.rl_comment_content);
		mActionCommentContentEditText = (EditText)findViewById(R.id.et_comment_content);
		mActionCommentUploadTextView = (TextView)findViewById(R.id.tv_action_send_comment);

        initBack();
        initTitle("活动详情");

		mActionUploadWorksImageView.setImageResource(R.drawable.action_upload_content);
		mActionUploadWorksImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getContext(), YXTActionUploadWorksActivity.class);
                // The upload screen receives the same item JSON this screen parsed.
                intent.putExtra("ActionContent", mActionContentString);
                startActivity(intent);
			}
		});
		// 录音
		try {
			AudioRecorder audioRecorder = new AudioRecorder();
			audioRecorder.ready();
			audioRecorder.start();
			audioRecorder.stop();
		} catch (Exception e) {
			ToastManager.showToast(getContext(), "请在权限管理中打开录音权限");
		}
		// 播放声音
		initMediaplayer();
		// When a clip finishes, onCompletion calls stopMusic, which resets the row icon.
		mMediaPlayer.setOnCompletionListener(this);

        // The adapter gets this activity as well as a context.
        mActionDetailAdapter = new YXTActionDetailAdapter(this, getContext(), mActionDetails, mActionItemContent);
        mListView.setAdapter(mActionDetailAdapter);
        mListView.setVerticalScrollBarEnabled(false);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View clickedView, int position, long id) {
                // peekDecorView can return null before the window has a decor view, so the
                // keyboard is hidden only when one exists.
                View view = getWindow().peekDecorView();
                if (view != null) {
                    InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        });
	}

	@Override
    protected Context getContext() {
        return this;
    }

	@Override
    protected void doPullDownRefresh() {
        // Pull-down always restarts at page 1 with 10 replies per page.
        mPageIndex = 1;
        CloudClientYXT.doHttpRequest(getContext(), ConstantYXT.GET_ACTION_REPLY,
                NetImplYxt.getInstance().getActionReply(mActionId,mUserId,mPageIndex,10), null, new JSONResultHandler() {
            @Override
            public void onSuccess(String response) {
                mActionDetails.clear();
                // The parsed page replaces the field, and loadData hands the new list to the
                // adapter.
                mActionDetails = JSON.parseArray(response,YXTActionDetail.class);
                mActionDetailAdapter.loadData(mActionDetails);
                // finishRefresh is called on both success and error so the refresh indicator
                // always stops.
                finishRefresh();
            }

            @Override
            public void onError(String errorMessage) {
                ToastManager.showToast(getContext(), errorMessage);
                finishRefresh();
            }
        });
    }

    @Override
    protected void doPullUpRefresh() {
        CloudClientYXT.doHttpRequest(getContext(), ConstantYXT.GET_ACTION_REPLY,
                NetImplYxt.getInstance().getActionReply(mActionId,mUserId,++mPageIndex,10), null, new JSONResultHandler() {
            @Override
            public void onSuccess(String response) {
                List<YXTActionDetail> pullUpList = new ArrayList<YXTActionDetail>();
                pullUpList = JSON.parseArray(response, YXTActionDetail.class);
                // A null or empty page leaves the shown replies unchanged.
                if (!ToolUtil.isListEmpty(pullUpList)) {
                    mActionDetails.addAll(pullUpList);
                    mActionDetailAdapter.loadMore(pullUpList);
                }
                finishRefresh();
            }

            @Override
            public void onError(String errorMessage) {
                // Undoes the pre-increment so a retry asks for the same page: a failed page 2 sets
                // the index back to 1, and the next pull-up asks for 2 again.
                mPageIndex--;
                ToastManager.showToast(getContext(), errorMessage);
                finishRefresh();
            }
        });
    }

	/**
	 * 音频下载，下载成功后回调onHttpSuccess
	 *
	 */
	public void doAudioDownLoad(ImageView view,String id){
		// Stops any clip in progress and resets the previous row's icon before the new row becomes
		// the active one.
		if (mAudioImageView != null) {
			stopMusic();
		}
		mAudioImageView = view;
		File file = new File(DOWNLOAD_PATH, id);
		if (file.exists()) {
            playAudio(file.getAbsolutePath());
        } else {
        	String voiceURL = ConstantYXT.FILE_HOST + id;
        	// Flag 0 makes onHttpSuccess hand the saved file to playAudio.
        	doDownloadHttpRequest(0,voiceURL, DOWNLOAD_PATH + id, "播放..",true);
        }
	}

	@Override
	protected void onHttpSuccess(int flag, File response) {
		// Only flag 0 is issued in this activity; any other flag is ignored.
		switch (flag) {
		case 0:
			String path = response.getPath();
			playAudio(path);
			break;
		default:
			break;
		}
	}

	/*** 音频相关开始 ***/
	private void initMediaplayer() {
        // Any earlier player is released before a new one is created, so at most one player is
        // held.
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

	private void playAudio(String path) {
		try {
			// 播放停止图片
			mAudioImageView.setImageResource(R.drawable.action_detail_play_voice);
			// reset returns the player to its idle state so a new data source can be set after an
			// earlier clip.
			mMediaPlayer.reset();
			File file = new File(path);
			FileInputStream fis = new FileInputStream(file);
			try {
				// The stream is closed in finally, even when setDataSource throws, once its
				// descriptor has been handed to the player.
				mMediaPlayer.setDataSource(fis.getFD());
			} finally {
				fis.close();
			}
			// prepare is synchronous, so start runs only once the clip is ready.
			mMediaPlayer.prepare();
			mMediaPlayer.start();
			mMediaPlayer.setLooping(false);
		} catch (IOException e) {
			e.printStackTrace();
			mAudioImageView.setImageResource(R.drawable.action_detail_voice);
			ToastManager.showToast(getContext(), "播放失败");
		}

	}
	
	private void stopMusic() {
		// 播放图片
		mAudioImageView.setImageResource(R.drawable.action_detail_voice);
		// The icon is always reset, but stop is called only while playing, so a clip that has
		// already completed is not stopped again.
		if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
			mMediaPlayer.stop();
		}

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes an open comment box and consumes the key; only when it is hidden does
		// back reach the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(mActionCommentRelativeLayout != null){
				if(mActionCommentRelativeLayout.getVisibility() == View.VISIBLE){
					mActionCommentRelativeLayout.setVisibility(View.GONE);
					return true;
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// While this screen is visible, the NIM message service is told the chatting account is
		// "all"; onPause clears it with MSG_CHATTING_ACCOUNT_NONE.
		NIMClient.getService(MsgService.class).setChattingAccount("all", SessionTypeEnum.None);
	}

	@Override
	protected void onPause() {
		super.onPause();
		NIMClient.getService(MsgService.class).setChattingAccount(MsgService.MSG_CHATTING_ACCOUNT_NONE, SessionTypeEnum.None);
	}

	@Override
	protected void onDestroy() {
		// The player is released before super.onDestroy so it is not held after the activity ends.
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		super.onDestroy();
	}
}
