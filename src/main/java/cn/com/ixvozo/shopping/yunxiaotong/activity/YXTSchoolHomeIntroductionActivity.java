/*
 * Shows a school's introduction as HTML, fetched from `SCHOOL_DETAIL_JIANJIE_URL`, in a `WebView`,
 * and offers a share button for the same page. Passed value 0 identifies the school for the
 * request and the share link. Values 1 and 2 feed the share message. Resume and pause keep the
 * `WebView` and the NIM chatting state in step with whether the screen is in front.
 */
package cn.com.ixvozo.shopping.yunxiaotong.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import cn.com.ixvozo.library.utils.JSONResultHandler;
import cn.com.ixvozo.shopping.R;
import cn.com.ixvozo.shopping.yunxiaotong.BaseActivityYxt;
import cn.com.ixvozo.shopping.yunxiaotong.YxtList.ShareMessage;
import cn.com.ixvozo.shopping.yunxiaotong.net.CloudClientYXT;
import cn.com.ixvozo.shopping.yunxiaotong.net.ConstantYXT;
import cn.com.ixvozo.shopping.yunxiaotong.net.NetImplYxt;
import cn.sharesdk.framework.ShareSDK;

import com.lidroid.xutils.ViewUtils;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

/**
 * 学校简介
 */
@SuppressLint("NewApi")
public class YXTSchoolHomeIntroductionActivity extends BaseActivityYxt {
	WebView webView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_detail);
		webView = (WebView)findViewById(R.id.webView);
		// Allows network images, so pictures referenced inside the fetched HTML load.
		webView.getSettings().setBlockNetworkImage(false);
		// 证书校验失败时取消加载
		webView.setWebViewClient(new WebViewClient() {  
		    @Override  
		    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {  
		        handler.cancel();  
		    }  
		}); 
		ViewUtils.inject(this);  
		initView();
	}
	protected void initView() {
		initTitle("学校简介");
		initBack();
		final Button share= (Button)findViewById(R.id.btn_share);
		share.setVisibility(View.VISIBLE);
		share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The share link appends the raw first passed value. The request below sends the
				// upper-cased form.
				ShareMessage.share(getContext(),passValues[2],"学校简介",passValues[1],ConstantYXT.SCHIIL_Introduction_URL+passValues[0]);
			}
		});
		final String id = passValues[0].toUpperCase();
		CloudClientYXT.doHttpRequest(getContext(),ConstantYXT.SCHOOL_DETAIL_JIANJIE_URL,
				NetImplYxt.getInstance().getSchoolJianjie(id), null,new JSONResultHandler() {
					@Override
					public void onSuccess(String result) {
						// Using `GET_HOST` as base lets relative links and image paths in the
						// returned HTML resolve against that host. A failed request leaves the
						// view blank.
						webView.loadDataWithBaseURL(ConstantYXT.GET_HOST, result,"text/html", "UTF-8",null);
					}@Override
					public void onError(String errorMessage) {
					}});
	}
	@Override
	protected void onHttpFailure(int which) {
		// Only failure code 0 reaches the base handling. Other codes are ignored.
		if (which == 0) {
			super.onHttpFailure(which);
		}
	}
	@Override
	protected Context getContext() {
		return this;
	}
	@Override
	protected void onDestroy() {
		ShareSDK.stopSDK(this);
		super.onDestroy();
	}
	@Override
	public void onResume() {
		super.onResume();
		webView.onResume();
		// `pauseTimers` and `resumeTimers` act on all `WebView`s in the process, so the two
		// lifecycle methods must stay paired.
		webView.resumeTimers();
		// Registers the literal account "all" as the chatting account while this screen is in
		// front. `onPause` clears it with `MSG_CHATTING_ACCOUNT_NONE`.
		NIMClient.getService(MsgService.class).setChattingAccount("all", SessionTypeEnum.None);
	}
	@Override
	public void onPause() {
		super.onPause();
		webView.onPause();
		webView.pauseTimers();
		NIMClient.getService(MsgService.class).setChattingAccount(MsgService.MSG_CHATTING_ACCOUNT_NONE, SessionTypeEnum.None);
	}
}
