/*
 * Base for tab screens: it removes the title bar, locks portrait, reads string arguments packed by
 * setBundle and wires the shared title, back button, right button and error page. Post, upload and
 * download requests go through NetImplYxt. Each request checks the network, may show a progress
 * dialog and hides the error page. When it completes, it ends any pull-to-refresh and calls
 * onHttpSuccess or onHttpFailure with the caller's flag, so one subclass can tell several requests
 * apart. Subclasses set mPullListView or mPullScrollView and call initErrorPage after their layout
 * is set for those parts to take effect.
 */
package cn.com.ixvozo.shopping.yunxiaotong;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.ixvozo.library.pullrefresh.PullToRefreshCustomScrollView;
import cn.com.ixvozo.library.pullrefresh.PullToRefreshListView;
import cn.com.ixvozo.library.utils.DialogUtil;
import cn.com.ixvozo.library.utils.NetUtil;
import cn.com.ixvozo.library.utils.ToastUtil;
import cn.com.ixvozo.library.utils.ToolUtil;
import cn.com.ixvozo.shopping.R;
import cn.com.ixvozo.shopping.yunxiaotong.net.NetImplYxt;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * TabActivity的父类
 * 
 */
public abstract class BaseTabActivityYxt extends TabActivity {

	/** "加载中..." */
	protected final String BASE_LOADING = "加载中...";
	/** 请求第几页数据 */
	protected int pageIndex = 1;
	/** 向下拉刷新 */
	protected final int FLAG_PULL_DOWN = 0;
	/** 向上加载更多 */
	protected final int FLAG_PULL_UP = 1;

	/**
	 * Set by subclasses; finishRefresh completes both pull directions on it after every result or
	 * no-network exit, and null means there is no pull list.
	 */
	protected PullToRefreshListView mPullListView;
	protected PullToRefreshCustomScrollView mPullScrollView;
	protected ListView mListView;

	/**
	 * Strings passed by the launching intent through setBundle; null when the intent has no
	 * extras.
	 */
	protected String[] passValues;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, so subclasses call super.onCreate
		// first and set their layout afterwards.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 取消系统自带的标题栏
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // 锁定竖屏
		// Read once here, so subclasses can use passValues in their own onCreate after calling
		// super.
		passValues = getValues();
	}

	/** 初始化view */
	protected abstract void initView();

	/** 获取与BaseActivity相关的上下文 */
	protected abstract Context getContext();

	/**
	 * Stays null until initErrorPage finds R.id.error_page; every method checks it first, so
	 * layouts without that view still work.
	 */
	private LinearLayout errorPage;

	/**
	 * Must run after the layout is set, because findViewById returns null before then; tapping the
	 * page calls onReload unless showDataNullTips has disabled it.
	 */
	protected final void initErrorPage() {
		errorPage = (LinearLayout) findViewById(R.id.error_page);
		if (errorPage != null)
			errorPage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onReload();
				}
			});
	}

	/** 设置标题 */
	protected final void initTitle(int id) {
		initTitle(ToolUtil.getResString(this, id));
	}

	/** 设置标题 */
	protected final void initTitle(CharSequence text) {
		((TextView) findViewById(R.id.title)).setText(text);
	}

	/** 初始化返回按钮 */
	protected final void initBack() {
		// Back closes this activity with finish; layouts without btn_back are left alone.
		RelativeLayout btnBack = (RelativeLayout) findViewById(R.id.btn_back);
		if (btnBack != null)
			btnBack.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
	}

	/** 隐藏返回按钮 */
	protected final void hideBack() {
		RelativeLayout btnBack = (RelativeLayout) findViewById(R.id.btn_back);
		if (btnBack != null)
			btnBack.setVisibility(View.GONE);
	}

	/** 初始化右设置按钮 */
	protected final void initRightButton(String title, OnClickListener onClick) {
		// The right button stays in its layout state until this is called, which then shows it
		// with the given text and listener.
		TextView btnRight = (TextView) findViewById(R.id.btn_right);
		if (btnRight != null) {
			btnRight.setText(title);
			btnRight.setVisibility(View.VISIBLE);
			btnRight.setOnClickListener(onClick);
		}
	}

	/** 获取资源字符串 */
	protected final String getResString(int resId) {
		return ToolUtil.getResString(getContext(), resId);
	}

	/** Toast */
	protected final void showToast(int resId) {
		ToastUtil.show(getContext(), resId);
	}

	/** Toast */
	protected final void showToast(String msg) {
		ToastUtil.show(getContext(), msg);
	}

	/**
	 * setBundle("set your params value");
	 * 
	 * @param objs
	 *            要传递的数据
	 * @return 返回Bundle
	 */
	public final static Bundle setBundle(String... objs) {
		// Stores the value count under "count" and each value under its index as a string key,
		// e.g. setBundle("a","b") gives count=2, "0"="a", "1"="b"; getValues reverses this.
		Bundle bundle = new Bundle();
		bundle.putInt("count", objs.length);
		for (int i = 0; i < objs.length; i++)
			bundle.putString(i + "", objs[i]);
		return bundle;
	}

	/**
	 * 获取传递的数据
	 * 
	 * @return 返回与setBundle方法对应的数组
	 */
	protected final String[] getValues() {
		try {
			Bundle bundle = getIntent().getExtras();
			// Without extras the bundle is null, and the exception is caught so the result is
			// null; a bundle without "count" yields an empty array because getInt defaults to 0.
			String[] objs = new String[bundle.getInt("count")];
			for (int i = 0; i < objs.length; i++)
				objs[i] = bundle.getString(i + "");
			return objs;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 隐藏软键盘
	 * 
	 * @param edit
	 *            要隐藏软键盘的EditText
	 */
	protected void hideKeyboard(EditText edit) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
	}

	/**
	 * 进行Http请求
	 * 
	 * @param flag
	 *            标识，用于标识哪个请求返回的数据
	 * @param url
	 *            请求地址
	 * @param loading
	 *            加载时显示的文字，若为null则不显示
	 */
	protected void doHttpRequest(final int flag, String url, String postStr,
			String loading) {
		// Passes isAutoDismiss as true, so the progress dialog closes on every outcome.
		doHttpRequest(flag, url, postStr, loading, true);
	}

	/**
	 * Follows the same steps as the post request but sends the file with postStr through doUpload;
	 * postStr is also printed to standard output first.
	 */
	protected synchronized void doUploadHttpRequest(final int flag,
			String url, String postStr, final File file, String loading,
			final boolean isAutoDismiss) {
		// Without a network connection, it shows a toast and ends any pull refresh so the refresh
		// indicator closes, and no request or callback follows.
		if (!NetUtil.checkNet(getContext())) {
			showToast("请检查网络连接!");
			finishRefresh();
			return;
		}
		if (loading != null)
			DialogUtil.showProgressDialog(getContext(), loading);

		// Resets the error page to hidden, clickable and showing the load-error text, undoing the
		// empty-data state left by showDataNullTips.
		if (errorPage != null) {
			errorPage.setEnabled(true);
			errorPage.setVisibility(View.GONE);
			((TextView) errorPage.findViewById(R.id.text_tip))
					.setText(getResString(R.string.loading_error_text));
		}
		System.out.println(postStr);
		NetImplYxt.getInstance().doUpload(url, postStr, file,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// With isAutoDismiss false the dialog stays open after a normal success,
						// leaving the subclass to close it; it is still closed on "EX|", on a
						// thrown hook and on failure.
						if (isAutoDismiss)
							DialogUtil.cancelProgressDialog();
						finishRefresh();
						LogUtils.e("<" + flag + ">responseString = "
								+ responseInfo.result);
						// A body containing "EX|" anywhere is treated as a server error: a toast
						// is shown and onHttpSuccess is not called.
						if (responseInfo.result.contains("EX|")) {
							showToast("服务器异常");
							DialogUtil.cancelProgressDialog();
						} else {
							// Exceptions from the subclass hook are caught and printed, so a parse
							// error closes the dialog instead of escaping the callback.
							try {
								onHttpSuccess(flag, responseInfo.result);
							} catch (Exception e) {
								e.printStackTrace();
								DialogUtil.cancelProgressDialog();
							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {

						DialogUtil.cancelProgressDialog();
						finishRefresh();
						// Showing the error page after a failure lets the user tap it to call
						// onReload.
						if (errorPage != null)
							errorPage.setVisibility(View.VISIBLE);
						LogUtils.e("errorPage = " + errorPage);
						onHttpFailure(flag);
						LogUtils.e("getExceptionCode"
								+ error.getExceptionCode() + error.toString());
						LogUtils.e("getMessage" + error.getMessage());
					}
				});
	}

	/**
	 * Unlike the string requests, this makes no "EX|" check, because the result is a File
	 * delivered through the File overload of onHttpSuccess.
	 */
	protected synchronized void doDownloadHttpRequest(final int flag,
			String path, String filename, String loading,
			final boolean isAutoDismiss) {
		if (!NetUtil.checkNet(getContext())) {
			showToast("请检查网络连接!");
			finishRefresh();
			return;
		}
		if (loading != null)
			DialogUtil.showProgressDialog(getContext(), loading);

		if (errorPage != null) {
			errorPage.setEnabled(true);
			errorPage.setVisibility(View.GONE);
			((TextView) errorPage.findViewById(R.id.text_tip))
					.setText(getResString(R.string.loading_error_text));
		}

		NetImplYxt.getInstance().doDownload(path, filename,
				new RequestCallBack<File>() {

					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {

						if (isAutoDismiss)
							DialogUtil.cancelProgressDialog();
						finishRefresh();
						LogUtils.e("<" + flag + ">filePath = "
								+ responseInfo.result.getPath());

						try {
							onHttpSuccess(flag, responseInfo.result);
						} catch (Exception e) {
							e.printStackTrace();
							DialogUtil.cancelProgressDialog();
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						DialogUtil.cancelProgressDialog();
						finishRefresh();
						if (errorPage != null)
							errorPage.setVisibility(View.VISIBLE);
						LogUtils.e("errorPage = " + errorPage);
						onHttpFailure(flag);
						LogUtils.e("getExceptionCode"
								+ error.getExceptionCode() + error.toString());
						LogUtils.e("getMessage" + error.getMessage());

					}
				});
	}

	protected synchronized void doHttpRequest(final int flag, String url,
			final String postStr, String loading, final boolean isAutoDismiss) {
		if (!NetUtil.checkNet(getContext())) {
			showToast("请检查网络连接!");
			finishRefresh();
			return;
		}
		if (loading != null)
			DialogUtil.showProgressDialog(getContext(), loading);

		if (errorPage != null) {
			errorPage.setEnabled(true);
			errorPage.setVisibility(View.GONE);
			((TextView) errorPage.findViewById(R.id.text_tip))
					.setText(getResString(R.string.loading_error_text));
		}

		// The callback captures flag, so onHttpSuccess(flag, ...) and onHttpFailure(flag) report
		// which request returned.
		NetImplYxt.getInstance().doPost(url, postStr,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (isAutoDismiss)
							DialogUtil.cancelProgressDialog();
						finishRefresh();
						LogUtils.e("<" + flag + ">responseString = "
								+ responseInfo.result);
						if (responseInfo.result.contains("EX|")) {
							showToast("服务器异常");
							DialogUtil.cancelProgressDialog();
						} else {
							try {
								onHttpSuccess(flag, responseInfo.result);
							} catch (Exception e) {
								e.printStackTrace();
								DialogUtil.cancelProgressDialog();
							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						DialogUtil.cancelProgressDialog();
						finishRefresh();
						if (errorPage != null)
							errorPage.setVisibility(View.VISIBLE);
						LogUtils.e("errorPage = " + errorPage);
						onHttpFailure(flag);
						// 只记录请求内容的前4个字符
						String postPrefix = postStr == null ? "null"
								: postStr.substring(0, Math.min(4, postStr.length()));
						// For example, a postStr of "abc" logs "abc" because min(4, 3) is 3, and
						// "userID=1" logs "user".
						LogUtils.e(postPrefix + " "
								+ error.getExceptionCode() + error.toString());
					}
				});
	}

	/**
	 * Ends both pull directions on whichever pull views are set, and stamps the last-updated label
	 * with the current time in month-day hour:minute form.
	 */
	private void finishRefresh() {
		if (mPullScrollView != null) {
			mPullScrollView.onPullDownRefreshComplete();
			mPullScrollView.onPullUpRefreshComplete();
			mPullScrollView.setLastUpdatedLabel(new SimpleDateFormat("MM-dd HH:mm")
			.format(new Date(System.currentTimeMillis())));
		}
			
		if (mPullListView != null) {
			mPullListView.onPullDownRefreshComplete();
			mPullListView.onPullUpRefreshComplete();
			mPullListView.setLastUpdatedLabel(new SimpleDateFormat("MM-dd HH:mm")
					.format(new Date(System.currentTimeMillis())));
		}
		
	}

	/**
	 * 下拉刷新 子类重写
	 */
	protected void doPullDownRefresh() {
	};

	/**
	 * 向上加载更多 子类重写
	 */
	protected void doPullUpRefresh() {
	};

	/**
	 * Http请求成功,子类重写
	 * 
	 * @param flag
	 *            返回值标识
	 * @param response
	 *            返回值
	 */
	protected void onHttpSuccess(int flag, String response) {
	};

	/**
	 * Http请求成功,子类重写
	 * 
	 * @param flag
	 *            返回值标识
	 * @param response
	 *            返回值
	 */
	protected void onHttpSuccess(int flag, File response) {
	};

	/** Http请求失败 */
	protected void onHttpFailure(int flag) {
		// The default failure hook only shows a timeout toast; subclasses that override it without
		// calling super replace that toast.
		showToast("连接服务器超时!");
	}

	/**
	 * Reuses the error page as an empty-data notice. It is shown but disabled, so taps do not call
	 * onReload, and it says "暂无数据" when tips is null. The next request re-enables and hides it.
	 */
	protected final void showDataNullTips(String tips) {

		LogUtils.e("error = " + (errorPage == null));
		if (errorPage != null) {
			errorPage.setVisibility(View.VISIBLE);
			errorPage.setEnabled(false);
			((TextView) errorPage.findViewById(R.id.text_tip))
					.setText(tips == null ? "暂无数据" : tips);
		}
	}

	/** 当用户点击重新加载时调用,子类重写该方法 */
	protected void onReload() {
	}

	protected BroadcastReceiver mReceiver = null;
	/**
	 * Calls onReceiveMsg with the "msg" extra for every "onAction" broadcast, including those this
	 * activity sends through onBroadcast.
	 */
	protected final void initBroadcastReceiver() {
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals("onAction"))
					onReceiveMsg(intent.getStringExtra("msg"));
			}
		};
		registerReceiver(mReceiver, new IntentFilter("onAction"));
	}
	
	/**
	 * Sends an ordinary broadcast, so every activity of this class that has called
	 * initBroadcastReceiver gets msg in onReceiveMsg.
	 */
	protected final void onBroadcast(String msg) {
		Intent intent = new Intent("onAction");
		intent.putExtra("msg", msg);
		sendBroadcast(intent);
	}
	
	protected void onReceiveMsg(String msg) {};

	@Override
	protected void onDestroy() {
		// Unregisters only when initBroadcastReceiver has run; doing so before super.onDestroy
		// keeps the registered receiver from outliving the activity.
		if (mReceiver != null)
			unregisterReceiver(mReceiver);
		super.onDestroy();
	}
}
