/*
 * Plays back a recorded Gensee training session in one activity split into a video panel and a
 * document/chapter panel. The first onResume runs initView, which binds views and listeners;
 * initWidget then creates the VODPlayer and both fragments and requests the playback object with
 * parameters from the launching Intent, and onVodObject starts play. Player callbacks fill the
 * chapter list, drive the seek bar and post to the handler, which updates the time label and
 * offers a replay at the end. Full-screen buttons request an orientation, and
 * onConfigurationChanged resizes panels by tag and isRotate.
 */
package cn.com.ixvozo.shopping.yunxiaotong.gensee.playerdemo;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import cn.com.ixvozo.library.utils.ToastManager;
import cn.com.ixvozo.shopping.R;
import cn.com.ixvozo.shopping.yunxiaotong.BaseActivityYxt;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTVod;
import cn.com.ixvozo.shopping.yunxiaotong.gensee.fragement.VodDocFragment;
import cn.com.ixvozo.shopping.yunxiaotong.gensee.fragement.VodViedoFragment;
import cn.com.ixvozo.shopping.yunxiaotong.util.GlobalDatasYxt;
import cn.com.ixvozo.shopping.yunxiaotong.util.OnDoubleClickListener;

import com.gensee.common.ServiceType;
import com.gensee.entity.ChatMsg;
import com.gensee.entity.DocInfo;
import com.gensee.entity.InitParam;
import com.gensee.entity.PageInfo;
import com.gensee.entity.QAMsg;
import com.gensee.entity.VodObject;
import com.gensee.media.VODPlayer;
import com.gensee.taskret.OnTaskRet;
import com.gensee.vod.VodSite;

import java.util.ArrayList;
import java.util.List;

/**
 *回放播放器页面
 *
 */
public class VODActivity extends BaseActivityYxt implements OnClickListener {

	/* 回放窗口播放器全屏变量 */
	private LinearLayout lyVodTag, lyVodBack;
	/**
	 * lyVodTag is the overlay shown while paused, and clicking it resumes; the two enlarge buttons
	 * toggle full screen for the video and document panels, and the rotate buttons appear only in
	 * full screen.
	 */
	private Button btnVodStart, btnVodEnlargeUp, btnVodEnlargeDown,
			btnRotateU, btnRotateD;;
	/**
	 * Video panel container; its height is saved into viewHeight before full screen and replaced
	 * by the stored width or height while enlarged.
	 */
	private RelativeLayout rlvod1;
	/**
	 * Shows position/total as mm:ss/mm:ss from handler message 1, or remaining time as h:m:s from
	 * MyCount.onTick.
	 */
	private TextView txtVodTime;
	/**
	 * Its max is the duration from onInit, its progress follows onPosition, and only user drags
	 * seek the player.
	 */
	private SeekBar sbVod;

	/**
	 * lyvod2 holds the document/chapter tabs and is hidden in full screen; lyvod4 is shown in
	 * place of rlvod3 when the chapter tab is selected.
	 */
	private LinearLayout lyvod2,lyvod4;
	private Button btnDoc, btnChapter;

	/**
	 * Document panel container; its layout height is saved into docViewHeight before its own full
	 * screen.
	 */
	private RelativeLayout rlvod3;
	private ListView vodListView;

	/**
	 * Display size read in initView; the full-screen and rotated layouts use these as panel
	 * heights.
	 */
	private int width, height;

	private FileVodAdapter fileVodAdapter;
	/**
	 * Last remaining time reported by MyCount.onTick.
	 */
	private long nowTime = 0;
	
	/**
	 * Both fields are filled from getSupportFragmentManager in initWidget, so transactions on
	 * either act on the same fragments.
	 */
	private FragmentManager vedioFragmentManager;
	private FragmentManager docFragmentManager;
	
	private VodViedoFragment mViedoFragment;
	private VodDocFragment mDocFragment;
	private VodSite vodSite;
	private VODPlayer player;
	/**
	 * Set to TRAINING in initWidget and passed into InitParam.
	 */
	private ServiceType serviceType;
	
	/**
	 * Chapter entries built from the first page of each document; filled only while empty, so a
	 * replay clears it first.
	 */
	ArrayList<YXTVod> vodArrayList = new ArrayList<YXTVod>();//文档集合
	/**
	 * Heights saved before entering full screen so videoNormalScreen can restore them; totalTime
	 * is the duration from onInit, formatted once into ttimes.
	 */
	private int viewHeight, docViewHeight;	private int totalTime = 0;
	/**
	 * Current position shown by the time label; set by onPosition and by a chapter click.
	 */
	private long choiceTime = 0;
	/**
	 * True while playing; decides whether the start button pauses or resumes and whether the leave
	 * dialog's cancel or onResume resumes play.
	 */
	private boolean isStart = true;
	/**
	 * "up" or "down", set by the last enlarge button; the layout methods read it to pick which
	 * panel to enlarge or restore.
	 */
	private String tag = "";
	/**
	 * True after the rotate button turned a full-screen panel back to portrait;
	 * onConfigurationChanged then keeps the enlarged layout instead of restoring it.
	 */
	private boolean isRotate = false;
	/**
	 * Starts true so the first onResume runs initView, which clears it.
	 */
	private boolean isFrist = true;
	/**
	 * Cached total-time string; empty means message 1 must rebuild it, and onInit empties it for
	 * each new duration.
	 */
	private String ttimes = "";
	
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display on during playback.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // requestWindowFeature must run before setContentView, so it stays above it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题头部

        // Views are looked up later in initView, not here.
        setContentView(R.layout.vod_demo_layout);
    }
    
    /** 屏幕方向变化时切换全屏/非全屏布局 */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	// Landscape always means a panel is full screen; in portrait, a rotation made with the
    	// rotate button keeps the enlarged panel and only hides the enlarge buttons, while any
    	// other portrait change restores the normal layout.
    	super.onConfigurationChanged(newConfig);
    	if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
    		videoFullScreen(); // 自定义全屏
	    } else {
	    	if (isRotate) {
	    		btnVodEnlargeUp.setVisibility(View.INVISIBLE);
	    		btnVodEnlargeDown.setVisibility(View.INVISIBLE);
	    	}else{
	    		videoNormalScreen(); // 自定义非全屏
	    	}
		}
    }

    /** 视频全屏 */
	private void videoFullScreen() {
		// Tabs are hidden in both modes. For "up" the video panel takes the stored width as its
		// height; for "down" the video panel is hidden and the document panel takes that height.
		lyvod2.setVisibility(View.GONE);
		if (tag.equalsIgnoreCase("up")) {
			btnVodEnlargeUp.setVisibility(View.VISIBLE);
			btnVodEnlargeUp.setBackgroundResource(R.drawable.narrow_screen);
			btnRotateU.setVisibility(View.VISIBLE);
			LayoutParams pp = rlvod1.getLayoutParams();
			pp.height = width;
			rlvod1.setLayoutParams(pp);
		}else if (tag.equalsIgnoreCase("down")) {
			rlvod1.setVisibility(View.GONE);
			btnVodEnlargeDown.setVisibility(View.VISIBLE);
			btnVodEnlargeDown.setBackgroundResource(R.drawable.narrow);
			btnRotateD.setVisibility(View.VISIBLE);
			LayoutParams pp = rlvod3.getLayoutParams();
			pp.height = width;
			rlvod3.setLayoutParams(pp);			
		}
	}

	/** 视频还原高度 */
	private void videoNormalScreen() {
		// Undoes everything either full-screen mode hid, then restores saved heights; the document
		// height is restored only after a "down" full screen, the only path that saves
		// docViewHeight.
		rlvod1.setVisibility(View.VISIBLE);
		lyvod2.setVisibility(View.VISIBLE);
		btnVodEnlargeUp.setVisibility(View.VISIBLE);
		btnVodEnlargeDown.setVisibility(View.VISIBLE);
		btnVodEnlargeUp.setBackgroundResource(R.drawable.full_screen);
		btnVodEnlargeDown.setBackgroundResource(R.drawable.enlarge);
		btnRotateU.setVisibility(View.GONE);
		btnRotateD.setVisibility(View.GONE);
		LayoutParams pp = rlvod1.getLayoutParams();
		rlvod1.getLayoutParams();
		pp.height = viewHeight;
		rlvod1.setLayoutParams(pp);
		if (tag.equalsIgnoreCase("down")) {
			LayoutParams dp = rlvod3.getLayoutParams();
			dp.height = docViewHeight;
			rlvod3.setLayoutParams(dp);
		}
	}

	@Override
	protected void initView() {
		// The init result callback is empty, so setup continues whatever it reports.
		VodSite.init(this.getContext(), new OnTaskRet() {//初始化回放
			@Override
			public void onTaskRet(boolean arg0, int arg1, String arg2) {

			}
		});
		// getWidth/getHeight return the display size in the orientation current at this moment.
		WindowManager wm = this.getWindowManager();
		width = wm.getDefaultDisplay().getWidth();
		height = wm.getDefaultDisplay().getHeight();
		// Cleared on every initView run, so after the first onResume later resumes take the resume
		// branch.
		isFrist = false;
		/* 视频窗口全屏变量 */
		rlvod1 = (RelativeLayout) findViewById(R.id.vod1_rl);
		lyVodTag = (LinearLayout) findViewById(R.id.vod_tag);
		lyVodBack = (LinearLayout) findViewById(R.id.vod_back);
		btnVodStart = (Button) findViewById(R.id.vod_start);
		btnVodEnlargeUp = (Button) findViewById(R.id.vod_enlarge_up);
		txtVodTime = (TextView) findViewById(R.id.vod_time);
		sbVod = (SeekBar) findViewById(R.id.vod_seekbar);
		
		/* 文档窗口全屏变量*/
		lyvod2 = (LinearLayout) findViewById(R.id.vod2_ly);
		btnDoc = (Button) findViewById(R.id.btn_doc);
		btnChapter = (Button) findViewById(R.id.btn_chapter);		
		rlvod3 = (RelativeLayout) findViewById(R.id.vod3_rl);
		lyvod4 = (LinearLayout) findViewById(R.id.vod4_ly);
		vodListView = (ListView) findViewById(R.id.vod_list);
		btnVodEnlargeDown = (Button) findViewById(R.id.vod_enlarge_down);
		btnRotateU = (Button) findViewById(R.id.vod_rotate_up);
		btnRotateD = (Button) findViewById(R.id.vod_rotate_down);
		/* 文档数据适配器 */
		fileVodAdapter = new FileVodAdapter();
		vodListView.setAdapter(fileVodAdapter);
		/* 恢复播放按钮 */
		lyVodTag.setOnClickListener(this);
		/* 返回按钮 */
		lyVodBack.setOnClickListener(this);
		/* 暂停/播放 按钮 */
		btnVodStart.setOnClickListener(this);
		/* 全屏按钮*/
		btnVodEnlargeUp.setOnClickListener(this);
		/* 文档按钮 */
		btnDoc.setOnClickListener(this);
		/* 目录按钮 */
		btnChapter.setOnClickListener(this);
		/* 全屏按钮*/
		btnVodEnlargeDown.setOnClickListener(this);
		/* 旋转按钮*/
		btnRotateU.setOnClickListener(this);
		btnRotateD.setOnClickListener(this);
		
		// Initial tab colors mark the document tab as selected, matching the btn_doc click branch.
		btnDoc.setBackgroundColor(Color.parseColor("#167dc3"));
		btnDoc.setTextColor(Color.parseColor("#ffffff"));
		btnChapter.setBackgroundColor(Color.parseColor("#ffffff"));
		btnChapter.setTextColor(Color.parseColor("#167dc3"));

		// Double-tapping the video panel pauses just like the start button does while playing.
		rlvod1.setOnTouchListener(new OnDoubleClickListener(
				new OnDoubleClickListener.DoubleClickCallback() {
					@Override
					public void onDoubleClick() {
						player.pause();
						btnVodStart.setBackgroundResource(R.drawable.vod_paly);
						lyVodTag.setVisibility(View.VISIBLE);
						isStart = false;
					}
				}));
		
		sbVod.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// setProgress from onPosition also fires this callback, with fromUser false, so
				// only drags seek.
				if (fromUser) { // fromUser判断是用户改变的滑块的值
					player.seekTo(progress);
				}
			}
		});
		// Runs after the views are bound, since the player listener and fragments update them.
		initWidget();
	}
	
	/**
	 * Adds the video fragment on first use and shows it afterwards; either way its video view is
	 * made visible again, undoing setVideoViewVisible(false) from the "down" full screen.
	 */
	private void processVideoFragment(FragmentTransaction ft) {
		if (mViedoFragment == null) {
			mViedoFragment = new VodViedoFragment(player);
			ft.add(R.id.vod_fragement_video, mViedoFragment);			        	
        } else {
        	ft.show(mViedoFragment);
        }
		if (mViedoFragment != null) {
			mViedoFragment.setVideoViewVisible(true);
		}
	}
	
	/**
	 * Adds the document fragment on first use, otherwise shows it; this undoes hideFragment.
	 */
	private void processDocFragment(FragmentTransaction ft) {
		if (mDocFragment == null) {
			mDocFragment = new VodDocFragment(player);
			ft.add(R.id.vod_fragement_doc, mDocFragment);
        } else {
        	ft.show(mDocFragment);
        }
	}
    
	/**
	 * Hides only the document fragment, and does nothing before it exists.
	 */
	public void hideFragment(FragmentTransaction ft) {
		if (mDocFragment != null) {
			ft.hide(mDocFragment);
		}
	}

	@Override
	public void onClick(View v) {
		int orientation;
		FragmentTransaction ftVedio;
		FragmentTransaction ftdoc;
		FragmentTransaction ft;
		// onConfigurationChanged reads tag and isRotate, so each full-screen and rotate branch
		// sets them before calling setRequestedOrientation.
		switch (v.getId()) {
		case R.id.vod_tag: // 暂停,继续播放按钮
			// Resumes from the pause overlay and gives the start button its playing look again.
			player.resume();
			btnVodStart.setBackgroundResource(R.drawable.suspend);
			lyVodTag.setVisibility(View.GONE);
			isStart = true;
			break;
		case R.id.vod_back: // 左上角按钮
			dialogLeave();
			break;
			
			/** 暂停/播放 按钮 */
		case R.id.vod_start:
			// Toggles on isStart; the overlay, the double tap and chapter clicks change the same
			// state.
			if (isStart) {
				player.pause();
				btnVodStart.setBackgroundResource(R.drawable.vod_paly);
				lyVodTag.setVisibility(View.VISIBLE);
				isStart = false;
			} else {
				player.resume();
				btnVodStart.setBackgroundResource(R.drawable.suspend);
				lyVodTag.setVisibility(View.GONE);
				isStart = true;
			}
			break;
		/* 小屏-> 全屏 */
		case R.id.vod_enlarge_up:
			tag = "up";
			orientation = getRequestedOrientation();
			// Any requested orientation other than these three portrait-like values is taken as
			// full screen, so this branch leaves it and shows the document fragment again; the
			// else branch enters landscape.
			if (orientation != ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
				&& orientation != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
				&& orientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
				isRotate = false;
				orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
				ft = docFragmentManager.beginTransaction();
				processDocFragment(ft);
				ft.commit();
			} else {
				orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
				// Saves the current video height for videoNormalScreen and hides the document
				// fragment while the video fills the screen.
				viewHeight = rlvod1.getMeasuredHeight();
				ftdoc = docFragmentManager.beginTransaction();
				hideFragment(ftdoc);
				ftdoc.commit();
			}
			setRequestedOrientation(orientation);
			break;
			
			/**文档按钮*/
		case R.id.btn_doc:
			// Document tab: swaps the tab colors and shows rlvod3 instead of the chapter panel.
			btnDoc.setBackgroundColor(Color.parseColor("#167dc3"));
			btnDoc.setTextColor(Color.parseColor("#ffffff"));
			btnChapter.setBackgroundColor(Color.parseColor("#ffffff"));
			btnChapter.setTextColor(Color.parseColor("#167dc3"));
			rlvod3.setVisibility(View.VISIBLE);
			lyvod4.setVisibility(View.GONE);
			break;
			
			/**目录按钮*/
		case R.id.btn_chapter:
			// Chapter tab: the mirror of the document tab, showing lyvod4.
			btnDoc.setBackgroundColor(Color.parseColor("#ffffff"));
			btnDoc.setTextColor(Color.parseColor("#167dc3"));
			btnChapter.setBackgroundColor(Color.parseColor("#167dc3"));
			btnChapter.setTextColor(Color.parseColor("#ffffff"));
			rlvod3.setVisibility(View.GONE);
			lyvod4.setVisibility(View.VISIBLE);
			break;
			
			
			/** 小屏-> 全屏 */
		case R.id.vod_enlarge_down:
			tag = "down";
			orientation = getRequestedOrientation();
			// Same full-screen test as the video button. Leaving full screen shows the video
			// fragment again, and hide followed by show in one transaction leaves the document
			// fragment shown.
			if (orientation != ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
				&& orientation != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
				&& orientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
				isRotate = false;
				orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
				ftVedio = vedioFragmentManager.beginTransaction();
				processVideoFragment(ftVedio);
				ftVedio.commit();
				ftdoc = docFragmentManager.beginTransaction();
				hideFragment(ftdoc);
				processDocFragment(ftdoc);
				ftdoc.commit();
			} else {
				orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
				// Saves both heights, docViewHeight only here, and hides the video fragment while
				// the document panel fills the screen; mViedoFragment exists because initWidget
				// added it.
				viewHeight = rlvod1.getMeasuredHeight();
				docViewHeight = rlvod3.getLayoutParams().height;
				ftVedio = vedioFragmentManager.beginTransaction();
				ftVedio.hide(mViedoFragment);
				mViedoFragment.setVideoViewVisible(false);
				ftVedio.commit();
			}
			setRequestedOrientation(orientation);
			break;

			/**小屏上旋转*/
		case R.id.vod_rotate_up:
			// Only in landscape does this rotate to portrait while keeping the panel enlarged:
			// isRotate makes onConfigurationChanged skip the restore, and the panel takes the
			// height read in initView. A second press returns to landscape with isRotate cleared.
			if (getRequestedOrientation() ==
			ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
				isRotate = true;
				orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
				LayoutParams pp = rlvod1.getLayoutParams();
				pp.height = height;
				rlvod1.setLayoutParams(pp);
				ft = vedioFragmentManager.beginTransaction();
				processVideoFragment(ft);
				ft.commit();
			} else {
				isRotate = false;
				orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
			}
			setRequestedOrientation(orientation);
			break;
			
			/**小屏下旋转*/
		case R.id.vod_rotate_down:
			// Same as the upper rotate button, applied to the document panel and its fragment.
			if (getRequestedOrientation() ==
			ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
				isRotate = true;
				orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
				LayoutParams pp = rlvod3.getLayoutParams();
				pp.height = height;
				rlvod3.setLayoutParams(pp);
				ft = docFragmentManager.beginTransaction();
				processDocFragment(ft);
				ft.commit();
			} else {
				isRotate = false;
				orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
			}
			setRequestedOrientation(orientation);
			break;

		}
	}


	@Override
	protected Context getContext() {
		// Toasts and VodSite.init use this activity as their context.
		return this;
	}
	
	// 点播开始初始化
	private void initWidget() {
		// Fixed service type passed to InitParam.
		serviceType = ServiceType.TRAINING;
		// A new player on each run; both fragments receive it in their constructors, so they are
		// created after it.
		player = new VODPlayer();

		/** 播放时需要的布局管理器 */
		vedioFragmentManager = getSupportFragmentManager();
		docFragmentManager = getSupportFragmentManager();

		// On a replay the fragment fields were nulled, so both fragments are created and added
		// anew.
		FragmentTransaction ftVedio = vedioFragmentManager.beginTransaction();
		processVideoFragment(ftVedio);
		ftVedio.commit();

		FragmentTransaction ftDoc = docFragmentManager.beginTransaction();
		processDocFragment(ftDoc);
		ftDoc.commit();

		vodSite = new VodSite(this);
		/**
		 * 设置点播房间/视频库的监听器
		 *
		 */
		vodSite.setVodListener(new VodSite.OnVodListener() {

			/**
			 * 获取点播对象失败
			 *
			 * @param errCode
			 *            错误码
			 */
			@Override
			public void onVodErr(int errCode) {
				// Maps the known VodSite error codes to messages; any other code is shown as its
				// number.
				switch (errCode) {
				case 14:
					ToastManager.showToast(getContext(), "点播初始化失败");
					break;
				case 15:
					ToastManager.showToast(getContext(), "点播编号不存在或点播不存在");
					break;
				case 16:
					ToastManager.showToast(getContext(), "点播密码错误");
					break;
				case 17:
					ToastManager.showToast(getContext(), "帐号或帐号密码错误");
					break;
				case -201:
					ToastManager.showToast(getContext(), "没有调用getVodObject");
					break;
				case 18:
					ToastManager.showToast(getContext(), "不支持移动设备");
					break;
				default:
					ToastManager.showToast(getContext(), String.valueOf(errCode));
					break;
				}
			}

			/**
			 * 获取到点播对象后开始播放
			 *
			 * @param vodId
			 *           点播id
			 */
			@Override
			public void onVodObject(String vodId) {
				// Starts play as soon as the playback object arrives, with vodPlaylistener
				// receiving all player events.
				player.play(vodId, vodPlaylistener, "", false);
			}
			

			/**
			 * 获取聊天历史记录
			 */
			@Override
			public void onChatHistory(String id, List<ChatMsg> vecChatMsg,
					int pos, boolean isLast) {
			}

			@Override
			public void onVodDetail(VodObject vodObject) {

			}

			/**
			 * 获取问答历史记录
			 */
			@Override
			public void onQaHistory(String id, List<QAMsg> vecQaMsg, int pos,
					boolean isLast) {
			}

		});
		// The listener is set first so the results of getVodObject reach it.
		initInitParam();
	}

	/**
	 * 组装点播初始化参数并获取点播对象
	 */
	private void initInitParam() {

		// domain, number and vodPwd come from the launching Intent; account, password and key are
		// sent empty.
		Intent intent = getIntent();
		String domain = intent.getStringExtra("domain");
		String number = intent.getStringExtra("number");
		String account = "";
		String pwd = "";
		String nickName = GlobalDatasYxt.getUser(VODActivity.this).getName();
		String vodPwd = intent.getStringExtra("vodPwd");
		String key = "";
		String webcastId = null;

		// Only empty strings are rejected here, with a toast and no request.
		if ("".equals(domain) || "".equals(number) || "".equals(nickName)) {
			ToastManager.showToast(VODActivity.this, "域名/编号/昵称 都不能为空");
			return;
		}

		InitParam initParam = new InitParam();
		initParam.setDomain(domain);
		// An 8-character value that parses as a long is sent as a number, anything else as the
		// live id: "12345678" goes to setNumber, while "1234567" or "abc12345" goes to setLiveId.
		if (number.length() == 8 && isNumber(number)) {
			initParam.setNumber(number);
		} else {
			webcastId = number;
			initParam.setLiveId(webcastId);
		}
		initParam.setLoginAccount(account);
		initParam.setLoginPwd(pwd);
		initParam.setNickName(nickName);
		initParam.setVodPwd(vodPwd);
		initParam.setServiceType(serviceType);
		initParam.setK(key);
		initParam.setUserId(GlobalDatasYxt.getUser(VODActivity.this).getUid());
		// The outcome arrives in onVodObject or onVodErr.
		vodSite.getVodObject(initParam);
	}


	/**
	 * 播放器监听
	 */
	VODPlayer.OnVodPlayListener vodPlaylistener = new VODPlayer.OnVodPlayListener() {
		/**
		 * 播放初始化回调
		 *
		 * @param errCode
		 *            播放错误码
		 * @param hasVideo
		 *            是否有视频
		 * @param btime
		 *            播放总时长
		 * @param vecDocInfos
		 *            演示文档数据
		 */
		@Override
		public void onInit(int errCode, boolean hasVideo, int btime,
				List<DocInfo> vecDocInfos) {
			// The seek bar range equals the duration, so onPosition values and seekTo(progress)
			// share its unit.
			sbVod.setMax(btime); // 设置播放器长度
			totalTime = btime;
			// Resets the position and clears ttimes so message 1 formats the new duration.
			choiceTime = 0;
			ttimes = "";
			// The chapter list is built only while empty; onInit and onDocInfo can both fill it,
			// and whichever comes first wins. Each document needs at least one page, since the
			// title and timestamp come from page 0.
			if (vodArrayList.size() == 0 && vecDocInfos != null) {
				for (int n = 0; n < vecDocInfos.size(); n++) {
					YXTVod yxtVod = new YXTVod();
					yxtVod.docTitle = ((PageInfo) vecDocInfos.get(n).getPages().get(0))
							.getTitle();
					yxtVod.timeStamp = ((PageInfo) vecDocInfos.get(n).getPages().get(0))
							.getTimeStamp();
					vodArrayList.add(n, yxtVod);
				}
				fileVodAdapter.loadData(vodArrayList);
			}
			
		}

		@Override
		public void onPlayStop() {
			// Posts to the handler, which shows the replay dialog on the main thread.
			hander.sendEmptyMessage(2);
		}

		@Override
		public void onPlayPause() {
		}

		@Override
		public void onPlayResume() {
		}

		/**
		 * 文档信息
		 *
		 * @param docInfos
		 *           文档信息集
		 */
		@Override
		public void onDocInfo(List<DocInfo> docInfos) {
			// Same fill rule as onInit: skipped when the list already has entries.
			if (vodArrayList.size() == 0&& docInfos!=null) {
				for (int n = 0; n < docInfos.size(); n++) {
					YXTVod yxtVod = new YXTVod();
					yxtVod.docTitle = ((PageInfo) docInfos.get(n).getPages().get(0))
							.getTitle();
					yxtVod.timeStamp = ((PageInfo) docInfos.get(n).getPages().get(0))
							.getTimeStamp();
					vodArrayList.add(n, yxtVod);
				}
				fileVodAdapter.loadData(vodArrayList);
			}
		}

		@Override
		public void onPageSize(int docId, int pageNo, int pageSize) {
		}

		/**
		 * 聊天信息
		 *
		 * @param chatMsgs
		 *           聊天信息列表
		 */
		@Override
		public void onChat(List<ChatMsg> chatMsgs) {

		}

		/**
		 * 视频流信息
		 */
		@Override
		public void onVideoSize(int width, int height, int format) {
		}

		@Override
		public void onVideoStart() {
		}

		/**
		 * 播放器当前进度回调
		 *
		 * @param position
		 *           播放器当前时间
		 */
		@Override
		public void onPosition(int position) {
			// choiceTime feeds the time label through message 1.
			sbVod.setProgress(position);
			choiceTime = position;
			hander.sendEmptyMessage(1);
		}

		/**
		 * 播放声音的数值
		 *
		 * @param level
		 *           播放声音的数值
		 */
		@Override
		public void onAudioLevel(int level) {
		}

		/**
		 * 播放视频缓冲状态 true 缓冲中 false 停止缓冲
		 *
		 * @param start 缓冲状态
		 */
		@Override
		public void onCaching(boolean start) {
		}

		@Override
		public void onChatCensor(String content, String shield) {
		}

		@Override
		public void onSeek(int time) {

		}

		@Override
		public void onError(int errCode) {
			// Only the listed codes show a toast; any other code shows nothing.
			switch (errCode) {
			case -201:
				ToastManager.showToast(getContext(), "没有调用getVodObject");
				break;
			case 1:
				ToastManager.showToast(getContext(), "播放失败");
				break;
			case 2:
				ToastManager.showToast(getContext(), "暂停失败");
				break;
			case 3:
				ToastManager.showToast(getContext(), "恢复失败");
				break;
			case 4:
				ToastManager.showToast(getContext(), "停止失败");
				break;
			case 5:
				ToastManager.showToast(getContext(), "seek失败");
				break;
			case 12:
					ToastManager.showToast(getContext(), "点播并发人数满");
					break;
			default:
				break;
			}
		}
	};

	/**
	 * 文档适配器
	 *
	 *
	 */
	final class FileVodAdapter extends BaseAdapter {
		/**
		 * The adapter's own copy of the data; loadData replaces it wholesale.
		 */
		private List<YXTVod> vodList = new ArrayList<YXTVod>();
		/**
		 * Index of the highlighted row, 0 at start; set by a row click.
		 */
		private int choice = 0;

		public FileVodAdapter() {
		}

		/**
		 * Clears then copies, so loading the same list twice leaves a single copy.
		 */
		public void loadData(List<YXTVod> fileVods) {
			vodList.clear();
			vodList.addAll(fileVods);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return vodList.size();
		}

		@Override
		public Object getItem(int position) {
			return vodList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Inflates only when no recycled view is given; every field and listener is rebound
			// afterwards, so recycled rows show the right item.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.list_item_file, null);
			}

			ImageView imgFileB = (ImageView) convertView.findViewById(R.id.file_b);
			RelativeLayout allrl = (RelativeLayout) convertView.findViewById(R.id.all_rl);
			TextView txtFileId = (TextView) convertView.findViewById(R.id.file_id);
			TextView txtFileName = (TextView) convertView.findViewById(R.id.file_name);
			TextView txtFileTime = (TextView) convertView.findViewById(R.id.file_time);

			if (position == choice) {
				imgFileB.setVisibility(View.VISIBLE);
			} else {
				imgFileB.setVisibility(View.GONE);
			}
			// Rows are numbered from 1.
			txtFileId.setText(position + 1 + "");
			txtFileName.setText(vodList.get(position).getDocTitle());
			// The timestamp is treated as milliseconds and shown unpadded as h:m:s; 3,723,000
			// gives 1:2:3. The day modulus keeps only the part below 24 hours.
			int hours = (int) (vodList.get(position).getTimeStamp()
					% (1000 * 60 * 60 * 24) / (1000 * 60 * 60));
			int minutes = (int) (vodList.get(position).getTimeStamp()
					% (1000 * 60 * 60) / (1000 * 60));
			int seconds = (int) (vodList.get(position).getTimeStamp()
					% (1000 * 60) / 1000);
			txtFileTime.setText(hours + ":" + minutes + ":" + seconds);

			allrl.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Pauses, records the row and its start as current, posts message 0 to mark
					// the UI as playing and redraw the highlight, then seeks to the chapter start.
					player.pause();
					choice = position;
					choiceTime = vodList.get(position).getTimeStamp();
					hander.sendEmptyMessage(0);
					player.seekTo(vodList.get(position).getTimeStamp());
				}
			});

			return convertView;
		}
	}
	
	/** 倒计时设置时间和倒计时间隔 */
	class MyCount extends CountDownTimer {
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Stores the remaining time and shows it as unpadded h:m:s; 65,000 ms shows 0:1:5.
			nowTime = millisUntilFinished;
			int hours = (int) (millisUntilFinished % (1000 * 60 * 60 * 24) / (1000 * 60 * 60));
			int minutes = (int) (millisUntilFinished % (1000 * 60 * 60) / (1000 * 60));
			int seconds = (int) (millisUntilFinished % (1000 * 60) / 1000);
			txtVodTime.setText(hours + ":" + minutes + ":" + seconds);
		}

		@Override
		public void onFinish() {
		}
	}
	
	public void dialogFinish() {
		// Shown when playback stops, through handler message 2.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("重新观看");
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Confirm rebuilds from scratch: releases the player, removes both fragments,
				// drops the references and clears the chapter list so the next onInit fills it
				// again, then reruns initView, which makes a new player, adapter and fragments and
				// requests the playback object again.
				player.release();
				FragmentTransaction ftClear = vedioFragmentManager.beginTransaction();
				ftClear.remove(mViedoFragment);
				ftClear.remove(mDocFragment);
				ftClear.commit();
				vedioFragmentManager = null;
				docFragmentManager = null;
				mViedoFragment = null;
				mDocFragment = null;
				fileVodAdapter = null;
				vodArrayList.clear();
				initView();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Cancel closes the activity.
				finish();
			}
		});
		AlertDialog alertDialog = builder.create();
		// Touches outside do not dismiss, so one of the two buttons must be chosen.
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.show();
	}
	
	/** 点击返回，弹出确认离开对话框 */
	public void dialogLeave() {
		// The player stays paused while the dialog is open. Cancel resumes it if it was playing,
		// and confirm finishes the activity.
		player.pause();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确定离开");
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The pause above leaves isStart unchanged, so it still tells whether play was
				// running before the dialog.
				if (isStart) {
					player.resume();
				}
			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.show();
	}
	
	/**
	 * Created on the main thread while the activity is constructed, so messages run there: 0 marks
	 * play after a chapter jump, 1 refreshes the time label, 2 offers a replay.
	 */
	private Handler hander = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				btnVodStart.setBackgroundResource(R.drawable.suspend);
				lyVodTag.setVisibility(View.GONE);
				isStart = true;
				fileVodAdapter.notifyDataSetChanged();
				break;

			case 1: // 刷新播放进度时间 当前时间/总时长
				// The total is formatted once per duration and cached in ttimes.
				if (ttimes.equalsIgnoreCase("")) {
					long thours = (long) (totalTime % (1000 * 60 * 60 * 24) / (1000 * 60 * 60));
					long tminutes = (long) (totalTime % (1000 * 60 * 60) / (1000 * 60));
					long tseconds = (long) (totalTime % (1000 * 60) / 1000);
					// Hours fold into minutes for mm:ss, so 3,723,000 ms becomes 62:03.
					tminutes = thours * 60 + tminutes;
					ttimes = String.format("%02d", tminutes) + ":" + String.format("%02d", tseconds);
				}
				// The position uses the same mm:ss format as the total.
				long nhours = (choiceTime % (1000 * 60 * 60 * 24) / (1000 * 60 * 60));
				long nminutes = (choiceTime % (1000 * 60 * 60) / (1000 * 60));
				long nseconds = (choiceTime % (1000 * 60) / 1000);
				nminutes = nhours * 60 + nminutes;
				String ntimes = String.format("%02d", nminutes) + ":" + String.format("%02d", nseconds);
				txtVodTime.setText(ntimes + "/" + ttimes);
				break;
			case 2:// 回放结束
				dialogFinish();
				break;
			default:
				break;
			}
		}
	};
	
	/** 判断字符串是否为数字 */
	private boolean isNumber(String str) {
		// Long.parseLong accepts a leading sign, so "-1234567" also counts as a number.
		try {
			Long.parseLong(str);
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back goes through the leave dialog instead of finishing at once.
		dialogLeave();
	}
	
	@Override
	protected void onDestroy() {
		// Releases the player before the activity is destroyed.
		player.release();
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		// Playback pauses whenever the activity stops. onResume resumes it on return unless the
		// user had paused it.
		player.pause();
		super.onStop();
	}
	
	@Override
	protected void onResume() {
		// The first resume runs the full setup; later resumes restart play only if it was running.
		if (isFrist) {
			initView();
		}else {
			if (player != null && isStart) {
				player.resume();
			}
		}
		super.onResume();
	}
}
