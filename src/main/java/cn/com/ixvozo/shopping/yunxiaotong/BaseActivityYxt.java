/*
 * Base activity that the app's screens extend. It fixes the window to have no title and to stay in
 * portrait, and it reads positional string extras into passValues. It provides title-bar,
 * back-button and pull-to-refresh wiring on top of the views a subclass inflates. Network helpers
 * check connectivity, show an optional progress dialog and reset the error page before calling
 * NetImplYxt. Each result is routed to the overridable hooks onHttpSuccess or onHttpFailure,
 * tagged with the caller's flag, and every outcome ends the pull-to-refresh spinner through
 * finishRefresh. The find-by-id helpers only work after the subclass has set its content view, and
 * a receiver registered with initBroadcastReceiver is released in onDestroy.
 */
package cn.com.ixvozo.shopping.yunxiaotong;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.ixvozo.library.pullrefresh.PullToRefreshBase;
import cn.com.ixvozo.library.pullrefresh.PullToRefreshCustomScrollView;
import cn.com.ixvozo.library.pullrefresh.PullToRefreshListView;
import cn.com.ixvozo.library.utils.DialogUtil;
import cn.com.ixvozo.library.utils.JSONResultHandler;
import cn.com.ixvozo.library.utils.NetUtil;
import cn.com.ixvozo.library.utils.ProgressBarUtil;
import cn.com.ixvozo.library.utils.ToastManager;
import cn.com.ixvozo.library.utils.ToolUtil;
import cn.com.ixvozo.shopping.R;
import cn.com.ixvozo.shopping.yunxiaotong.net.NetImplYxt;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 基础 Activity：标题栏、下拉刷新、网络请求、广播等通用功能
 */
public abstract class BaseActivityYxt extends FragmentActivity {


	/**
	 * Set only by initPullRefreshView from R.id.list; finishRefresh skips it while it is null.
	 */
	protected PullToRefreshListView mPullListView;// 通用的下拉刷新 listview
	/**
	 * This class never assigns it; finishRefresh completes its pull-down and pull-up states and
	 * stamps its label only when it is non-null.
	 */
	protected PullToRefreshCustomScrollView mPullScrollView;
	protected ListView mListView;
	/**
	 * Filled once in onCreate by getValues, so it is null when the launching intent carried no
	 * extras.
	 */
	protected String[] passValues;
	/**
	 * Stays null unless initErrorPage finds R.id.error_page; all request helpers and
	 * showDataNullTips skip the error page while it is null.
	 */
	private LinearLayout errorPage;// 错误页面
	/**
	 * Created lazily on the main thread by setProgressBarVisibility the first time VISIBLE is
	 * requested.
	 */
	private ProgressBar progressBar = null;
	protected final String BASE_LOADING = "加载中...";

	/**
	 * Reset to 1 on every pull-down before doPullDownRefresh runs; this class never increments it,
	 * so subclasses advance it for paging.
	 */
	protected int pageIndex = 1;
	/** 下拉刷新 */
	protected final int FLAG_PULL_DOWN = 0;
	/** 上拉刷新 */
	protected final int FLAG_PULL_UP = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must run before any content is added, so subclasses should call
		// setContentView only after this super call.
		super.onCreate(savedInstanceState);
		// 无标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 竖屏
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Read here so passValues is ready for subclass code that runs after super.onCreate.
		passValues = getValues();
	}

	/***
	 * 初始化错误页面，点击时重新加载
	 */
	protected final void initErrorPage() {
		// Must run after setContentView, otherwise the lookup returns null and the error page is
		// never used.
		errorPage = (LinearLayout) findViewById(R.id.error_page);
		if (errorPage != null) {
			errorPage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onReload();
				}
			});
		}
	}

	abstract protected void initView();

	/**
	 * Used for toasts, string lookups, network checks and progress dialogs; the upload and
	 * download helpers cast it to Activity, so there it must return an Activity.
	 */
	abstract protected Context getContext();

	/***
	 * 赋值 title
	 * 
	 * @param resId
	 */
	protected final void initTitle(int resId) {
		// Resolves the resource through this activity and reuses the CharSequence overload.
		initTitle(ToolUtil.getResString(this, resId));
	}

	/***
	 * 赋值 title
	 * 
	 * @param title
	 */
	protected final void initTitle(CharSequence title) {
		((TextView) findViewById(R.id.title)).setText(title);
	}

	/***
	 * 返回键初始化 关闭键盘 关闭界面
	 */
	protected final void initBack() {

		// Both the back container and R.id.left_btn get the same handler, which first hides the
		// soft keyboard using the decor view's window token and then finishes the activity;
		// left_btn is wired only when btn_back exists.
		RelativeLayout btnBack = (RelativeLayout) findViewById(R.id.btn_back);
		if (btnBack != null) {
			btnBack.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// peekDecorView returns null if the window has no decor yet, and the keyboard
					// step is skipped in that case.
					View view = getWindow().peekDecorView();
					if (view != null) {
						InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
					}
					finish();
				}
			});
			Button button = (Button) findViewById(R.id.left_btn);
			button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					View view = getWindow().peekDecorView();
					if (view != null) {
						InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
					}
					finish();
				}
			});
		}
	}

	/***
	 * 隐藏返回键
	 */
	protected final void hideBack() {
		RelativeLayout btnBack = (RelativeLayout) findViewById(R.id.btn_back);
		if (btnBack != null) {
			btnBack.setVisibility(View.GONE);
		}
	}

	/***
	 * 初始化右侧按钮
	 * 
	 * @param text
	 *            按钮文字描述
	 * @param onClick
	 *            点击事件
	 */
	protected final void initRightButton(String text, View.OnClickListener onClick) {
		// Makes the right button visible, because it is expected to be hidden by default, and
		// replaces any earlier click listener.
		TextView btnRight = (TextView) findViewById(R.id.btn_right);
		if (btnRight != null) {
			btnRight.setText(text);
			btnRight.setVisibility(View.VISIBLE);
			btnRight.setOnClickListener(onClick);
		}
	}

	/***
	 * 初始化刷新
	 * 
	 * @param isAuto
	 *            ：是否允许上拉加载
	 */
	protected final void initPullRefreshView(boolean isAuto) {
		// Passes no footer and keeps auto refresh on, so the list refreshes as soon as it is set
		// up.
		initPullRefreshView(null, isAuto);
	}

	/***
	 * 初始化刷新
	 * 
	 * @param lvFooter
	 *            ：上拉时的视图
	 * @param isAuto
	 *            :：是否允许上拉加载
	 */
	protected final void initPullRefreshView(View lvFooter, boolean isAuto) {
		initPullRefreshView(lvFooter, isAuto, true);
	}

	/**
	 * 初始化刷新
	 * 
	 * @param lvFooter
	 *            ：上拉时的视图
	 * @param isUpRefresh
	 *            ：是否允许上拉加载
	 * @param isAutoPull
	 *            :进入是否就刷新
	 */
	protected final void initPullRefreshView(View lvFooter, boolean isUpRefresh, boolean isAutoPull) {
		mPullListView = (PullToRefreshListView) findViewById(R.id.list);
		if (mPullListView != null) {
			mPullListView.setPullLoadEnabled(isUpRefresh);// 允许上拉
			// Scroll-triggered loading is turned off, so more data loads only on an explicit
			// pull-up.
			mPullListView.setScrollLoadEnabled(false);
			if (isAutoPull) {
				// 开启一次默认下拉刷新
				mPullListView.doPullRefreshing(true, 50);
			}
			mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
				@Override
				public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
					// pageIndex is reset before the hook runs, so a pull-down always asks for the
					// first page.
					pageIndex = 1;
					doPullDownRefresh();// 刷新操作
				}

				@Override
				public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
					doPullUpRefresh();// 加载更多操作
				}
			});
			// mListView is the inner ListView that subclasses give their adapter to.
			mListView = mPullListView.getRefreshableView();
		}
	}

	/**
	 * 获得字符串资源
	 * 
	 * @param resId
	 * @return
	 */
	protected final String getResString(int resId) {
		// Resolves the string through getContext rather than this, so it follows whatever context
		// the subclass returns.
		return ToolUtil.getResString(getContext(), resId);
	}

	// ----------------Toast方法----------------------------------------//

	/**
	 * Toast方法
	 * 
	 * @param resId
	 */
	protected final void showToast(int resId) {
		ToastManager.showToast(getContext(), resId);
	}

	/**
	 * Toast方法
	 * 
	 * @param msg
	 */
	protected final void showToast(String msg) {
		ToastManager.showToast(getContext(), msg);
	}

	// ---------------------------------------------------------//

	public static final Bundle setBundle(String... param) {
		Bundle args = new Bundle();
		args.putInt("count", param.length);
		for (int i = 0; i < param.length; i++) {
			args.putString(i + "", param[i]);
		}
		return args;
	}

	// ---------------传递参数-----------------//
	protected final String[] getValues() {
		String[] values = null;
		try {
			// With no extras, args is null and getInt throws, and the catch turns that into a null
			// result; extras without "count" give count 0 and an empty array.
			Bundle args = getIntent().getExtras();
			int count = args.getInt("count");
			values = new String[count];
			for (int i = 0; i < count; i++) {
				values[i] = args.getString(i + "");
			}
		} catch (Exception e) {
			values = null;
		}
		return values;
	}

	// ---------------关闭键盘-----------------------//
	protected void hideKeyboard(EditText edit) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the given field's window token, so it works even when a different view holds focus.
		imm.hideSoftInputFromWindow(edit.getWindowToken(), 0); // 强制隐藏键盘
	}
	// 执行网络请求
	protected void doHttpRequest(int flag, String url, String busString, String loadingText) {
		// Overload for the common case that passes isAutoDismiss as true.
		doHttpRequest(flag, url, busString, loadingText, true);
	}
	
	protected void doHttpRequestWithCallback(String url, String busString, String loadingText, final JSONResultHandler resultHandler) {
		// With no network the request is not sent; a toast is shown, and finishRefresh stops any
		// spinner that is still running.
		if (!NetUtil.checkNet(getContext())) {
			showToast("请检查网络连接!");
			finishRefresh();
			return;
		}

		// Passing null as loadingText means no progress dialog is shown.
		if (loadingText != null) {
			DialogUtil.showProgressDialog(getContext(), loadingText);
		}
		// The error page is re-enabled because showDataNullTips disables it, and its text is reset
		// from a possible "no data" tip back to the load-error text.
		if (errorPage != null) {
			errorPage.setEnabled(true);
			errorPage.setVisibility(View.GONE);
			((TextView) errorPage.findViewById(R.id.text_tip)).setText(getResString(R.string.loading_error_text));
		}

		NetImplYxt.getInstance().doPost(url, busString, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				DialogUtil.cancelProgressDialog();
				finishRefresh();
				// Any body containing "EX|" is treated as a server error, so the handler is not
				// called and only a toast is shown.
				if (response.result.contains("EX|")) {
					showToast("服务器异常");
				} else {
					try {
						// Exceptions thrown by the handler are caught and printed, so a parsing
						// error cannot escape the network callback.
						resultHandler.onSuccess(response.result);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(HttpException err, String msg) {
				finishRefresh();
				DialogUtil.cancelProgressDialog();
				if (errorPage != null) {
					errorPage.setVisibility(View.VISIBLE);
				}
				// On failure the error page is shown so a tap can trigger onReload, and the
				// handler gets a fixed error message.
				resultHandler.onError("出错了");
			}
		});
	}
	
	/**
	 * When isAutoDismiss is false, a successful upload leaves the dialog open for the subclass to
	 * close; a server error, an exception in the success hook, or a failure still closes it.
	 */
	protected synchronized void doUploadHttpRequest(final int flag, String url, String busString, File file, final String loadingText, final boolean isAutoDismiss) {
		if (!NetUtil.checkNet(getContext())) {
			showToast("请检查网络连接!");
			finishRefresh();
			return;
		}

		if (loadingText != null) {
			DialogUtil.showProgressDialog((Activity) getContext(), loadingText);
		}
		if (errorPage != null) {
			errorPage.setEnabled(true);
			errorPage.setVisibility(View.GONE);
			((TextView) errorPage.findViewById(R.id.text_tip)).setText(getResString(R.string.loading_error_text));
		}

		System.out.println(busString);
		// The reply goes to the String overload of onHttpSuccess, with the same flag as the
		// request.
		NetImplYxt.getInstance().doUpload(url, busString, file, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				if (isAutoDismiss) {
					DialogUtil.cancelProgressDialog();
				}
				finishRefresh();
				if (response.result.contains("EX|")) {
					showToast("服务器异常");
					DialogUtil.cancelProgressDialog();
				} else {
					try {
						onHttpSuccess(flag, response.result);
					} catch (Exception e) {
						e.printStackTrace();
						DialogUtil.cancelProgressDialog();
					}
				}
			}

			@Override
			public void onFailure(HttpException err, String msg) {
				DialogUtil.cancelProgressDialog();
				finishRefresh();
				if (errorPage != null) {
					errorPage.setVisibility(View.VISIBLE);
				}
				onHttpFailure(flag);
			}
		});

	}
	
	/**
	 * Same flow as the upload helper, but the result is a File and has no "EX|" check.
	 */
	protected synchronized void doDownloadHttpRequest(final int flag, String url, String busString, final String loadingText, final boolean isAutoDismiss) {
		if (!NetUtil.checkNet(getContext())) {
			showToast("请检查网络连接!");
			finishRefresh();
			return;
		}

		if (loadingText != null) {
			DialogUtil.showProgressDialog((Activity) getContext(), loadingText);
		}
		if (errorPage != null) {
			errorPage.setEnabled(true);
			errorPage.setVisibility(View.GONE);
			((TextView) errorPage.findViewById(R.id.text_tip)).setText(getResString(R.string.loading_error_text));
		}

		NetImplYxt.getInstance().doDownload(url, busString, new RequestCallBack<File>() {

			@Override
			public void onSuccess(ResponseInfo<File> response) {
				if (isAutoDismiss) {
					DialogUtil.cancelProgressDialog();
				}
				finishRefresh();
				try {
					// The File overload is called, which does nothing unless a subclass overrides
					// it.
					onHttpSuccess(flag, response.result);
				} catch (Exception e) {
					e.printStackTrace();
					DialogUtil.cancelProgressDialog();
				}
			}

			@Override
			public void onFailure(HttpException err, String msg) {
				DialogUtil.cancelProgressDialog();
				finishRefresh();
				if (errorPage != null) {
					errorPage.setVisibility(View.VISIBLE);
				}
				onHttpFailure(flag);
			}
		});

	}

	/**
	 * Same checks and error-page reset as the callback variant, but results go to onHttpSuccess
	 * and onHttpFailure with the flag.
	 */
	protected void doHttpRequest(final int flag, final String url, final String busString, final String loadingText, final boolean isAutoDismiss) {
		if (!NetUtil.checkNet(getContext())) {
			showToast("请检查网络连接!");
			finishRefresh();
			return;
		}

		if (loadingText != null) {
			DialogUtil.showProgressDialog(getContext(), loadingText);
		}
		if (errorPage != null) {
			errorPage.setEnabled(true);
			errorPage.setVisibility(View.GONE);
			((TextView) errorPage.findViewById(R.id.text_tip)).setText(getResString(R.string.loading_error_text));
		}

		// The post call is started from a newly created thread instead of the caller's thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				NetImplYxt.getInstance().doPost(url, busString, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						// On this path the dialog is always cancelled on success.
						DialogUtil.cancelProgressDialog();
						finishRefresh();
						if (response.result.contains("EX|")) {
							showToast("服务器异常");
						} else {
							try {
								onHttpSuccess(flag, response.result);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onFailure(HttpException err, String msg) {
						finishRefresh();
						DialogUtil.cancelProgressDialog();
						if (errorPage != null) {
							errorPage.setVisibility(View.VISIBLE);
						}
						onHttpFailure(flag);
					}
				});
			}
		}).start();

	}

	/**
	 * Ends both the pull-down and pull-up states on whichever refresh views exist, then sets the
	 * last-updated label to the current time in MM-dd HH:mm form.
	 */
	public void finishRefresh() {
		if (mPullScrollView != null) {
			mPullScrollView.onPullDownRefreshComplete();
			mPullScrollView.onPullUpRefreshComplete();
			mPullScrollView.setLastUpdatedLabel(new SimpleDateFormat("MM-dd HH:mm").format(new Date(System.currentTimeMillis())));
		}
		if (mPullListView != null) {
			mPullListView.onPullDownRefreshComplete();
			mPullListView.onPullUpRefreshComplete();
			mPullListView.setLastUpdatedLabel(new SimpleDateFormat("MM-dd HH:mm").format(new Date(System.currentTimeMillis())));
		}
	}

	/** 下拉刷新 **/
	protected void doPullDownRefresh() {
	}

	/** 加载更多 **/
	protected void doPullUpRefresh() {
	}

	/**
	 * 执行网络请求成功后的回调
	 * 
	 * @param flag
	 * @param response
	 */
	protected void onHttpSuccess(int flag, String response) {

	}
	/**
	 * Receives downloaded files; by default it ignores them.
	 */
	protected void onHttpSuccess(int flag, File response) {

	}
	/**
	 * 执行网络请求失败后的回调
	 * 
	 * @param flag
	 */
	protected void onHttpFailure(int flag) {
		// The default shows a timeout toast; subclasses that override it replace this message.
		showToast("连接服务器超时!");
	}

	/**
	 * 获取数据为空的提示
	 * 
	 * @param tips
	 */
	protected final void showDataNullTips(String tips) {
		// 显示页面错误信息
		if (errorPage != null) {
			// Disabling the page keeps a tap on the empty-data tip from triggering onReload; the
			// request helpers enable it again.
			errorPage.setVisibility(View.VISIBLE);
			errorPage.setEnabled(false);
			((TextView) errorPage.findViewById(R.id.text_tip)).setText(tips == null ? "暂无数据" : tips);
		}
	}

	/*** 重新加载页面 **/
	protected void onReload() {

	}

	// --------------------广播机制-----------------------------------------//
	protected BroadcastReceiver mReceiver = null;

	/**
	 * Registers a local, in-process receiver for the "onAction" action; each message sent by
	 * onBroadcast reaches every receiver registered this way.
	 */
	protected final void initBroadcastReceiver() {
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals("onAction")) {
					// Only the "msg" string extra is passed on, and it may be null if the sender
					// did not set it.
					onReceiveMsg(intent.getStringExtra("msg"));
				}
			}
		};
		LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, new IntentFilter("onAction"));
	}

	/**
	 * Sends the message synchronously through LocalBroadcastManager only inside this process, not
	 * system-wide.
	 */
	protected final void onBroadcast(String msg) {
		final Intent intent = new Intent("onAction");
		intent.putExtra("msg", msg);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	protected void onReceiveMsg(String msg) {

	}

	/** 在退出activity时清除broadcast **/
	@Override
	protected void onDestroy() {
		// Unregistering happens only when initBroadcastReceiver has run, so activities that never
		// registered skip this call.
		if (mReceiver != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
		}
		super.onDestroy();
	}

	// --------------------广播机制end-----------------------------------------//

	/*** 在主线程中切换进度条的显示状态 **/
	protected void setProgressBarVisibility(final int visibility) {
		// Posting to the main looper lets this method be called from any thread, including network
		// callbacks.
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				// VISIBLE creates the bar on first use; GONE and INVISIBLE do nothing if the bar
				// was never created.
				if (visibility == View.VISIBLE) {
					if (progressBar == null)
						progressBar = ProgressBarUtil.createProgressBar(BaseActivityYxt.this, null);
				} else if (visibility == View.GONE) {
					if (progressBar == null)
						return;
				} else if (visibility == View.INVISIBLE) {
					if (progressBar == null)
						return;
				}

				progressBar.setVisibility(visibility);
			}
		});
	}
}
