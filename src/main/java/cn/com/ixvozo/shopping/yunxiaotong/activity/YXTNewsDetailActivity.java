/*
 * Shows one article in a WebView and lets the user share it. The article id and title come from
 * passValues entries 0 and 1, and entries 2 and 3 feed the share call. initView sets up the title,
 * the share button and the WebView, then requests the article detail. The share button and the
 * rendering both branch on the detail's type: type 0 carries HTML, and type 1 carries a URL.
 * onResume and onPause pause and resume the WebView and set the NIM chatting account.
 */
package cn.com.ixvozo.shopping.yunxiaotong.activity;

import android.content.Context;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import cn.com.ixvozo.library.utils.JSONResultHandler;
import cn.com.ixvozo.shopping.R;
import cn.com.ixvozo.shopping.yunxiaotong.BaseActivityYxt;
import cn.com.ixvozo.shopping.yunxiaotong.YxtList.ShareMessage;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTNewsDetail;
import cn.com.ixvozo.shopping.yunxiaotong.net.CloudClientYXT;
import cn.com.ixvozo.shopping.yunxiaotong.net.ConstantYXT;
import cn.com.ixvozo.shopping.yunxiaotong.net.NetImplYxt;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.ViewUtils;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

public class YXTNewsDetailActivity extends BaseActivityYxt {
	/**
	 * Looked up in onCreate before initView runs, because initView configures it. onResume and
	 * onPause also use it.
	 */
	WebView webView;
	/**
	 * Stays null until the detail request succeeds. Its type decides both what the WebView loads
	 * and what the share button sends.
	 */
	private YXTNewsDetail detail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_detail);
		webView = (WebView) findViewById(R.id.webView);
	    ViewUtils.inject(this);
	    initView();
	}
	
	@Override
	protected void initView() {
		// Entry 0 is upper-cased only for the request. The type 0 share URL appends the unchanged
		// passValues[0].
		String articleId = passValues[0].toUpperCase();
		String title = passValues[1];
		initTitle(title);
		initBack();
		Button shareButton = (Button) findViewById(R.id.btn_share);
		shareButton.setVisibility(View.VISIBLE);
		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// nothing to share until the detail has been loaded
				if (detail == null) {
					return;
				}
				// Type 0 shares SHARE_URL plus the raw id. Type 1 shares articlecontent, the same
				// URL the WebView loads. Any other type shares nothing.
				if (detail.getType()==0) {
					ShareMessage.share(getContext(), passValues[2], passValues[3], passValues[1], ConstantYXT.SHARE_URL + passValues[0]);
				} else if(detail.getType()==1){
					ShareMessage.share(getContext(), passValues[2], passValues[3], passValues[1], detail.getArticlecontent());
				}
			}
		});
		webView.setWebChromeClient(new WebChromeClient());
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// Cancelling aborts the page load on any certificate error instead of continuing.
				handler.cancel();
			}
		});
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setAppCacheEnabled(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		webView.getSettings().setBuiltInZoomControls(false);
		webView.getSettings().setSaveFormData(true);
		// The request is sent once, from initView. The share button works only after onSuccess has
		// stored the parsed detail.
		CloudClientYXT.doHttpRequest(getContext(), ConstantYXT.NEWS_DETAIL_URL, NetImplYxt.getInstance().getNewsDetail(articleId), null, new JSONResultHandler() {
			@Override
			public void onError(String errorMessage) {

			}

			@Override
			public void onSuccess(String resultObject) {
				detail = JSON.parseObject(resultObject, YXTNewsDetail.class);
				// For type 0, articlecontent is an HTML body. Using GET_HOST as the base URL makes
				// relative links and images in it resolve against that host.
				if (detail.getType()==0) {
					webView.loadDataWithBaseURL(ConstantYXT.GET_HOST, detail.getArticlecontent(), "text/html", "UTF-8", null);
				} else if(detail.getType()==1){
					// For type 1, fulltitle is loaded as HTML first, and then the URL held in
					// articlecontent is loaded.
					webView.loadDataWithBaseURL(null, detail.getFulltitle(), "text/html", "utf-8", null);
					webView.loadUrl(detail.getArticlecontent());
				}

			}
		});
	}

	@Override
	protected void onHttpFailure(int index) {
		// Only failure index 0 gets the base class's default handling. Any other index is ignored.
		if (index == 0) {
			super.onHttpFailure(index);
		}
	}
	@Override
	protected Context getContext() {
		return this;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}	
	
	@Override
	public void onResume() {
		super.onResume();
		// The WebView is resumed and paused together with the activity. resumeTimers and
		// pauseTimers act on all WebViews in the process, not just this one.
		webView.onResume();
		webView.resumeTimers();
		// While this screen is visible, the NIM SDK's chatting account is set to "all". onPause
		// resets it to MSG_CHATTING_ACCOUNT_NONE.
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
