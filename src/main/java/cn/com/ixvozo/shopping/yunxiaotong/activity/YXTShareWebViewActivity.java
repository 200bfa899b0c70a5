/*
 * Reads url, title, content and logo from the intent. It titles the screen with title and loads
 * url in a WebView, and the right-hand share button hands all four to ShareMessage.share.
 */
package cn.com.ixvozo.shopping.yunxiaotong.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.com.ixvozo.shopping.R;
import cn.com.ixvozo.shopping.yunxiaotong.BaseActivityYxt;
import cn.com.ixvozo.shopping.yunxiaotong.YxtList.ShareMessage;

/**
 * 打开聊天里分享的链接：extra "url" 为网页，"title" 为标题；"content"、"logo" 随标题和网址一起用于再次分享。
 */
public class YXTShareWebViewActivity extends BaseActivityYxt {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yxt_webview);
		initView();
	}

	@Override
	protected void initView() {
		final String url = getIntent().getStringExtra("url");
		final String title = getIntent().getStringExtra("title");
		final String content = getIntent().getStringExtra("content");
		final String logo = getIntent().getStringExtra("logo");
		initBack();
		initTitle(title);
		initRightButton(getString(R.string.chat_share), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShareMessage.share(getContext(), logo, content, title, url);
			}
		});
		WebView webView = (WebView) findViewById(R.id.webview);
		// A plain WebViewClient keeps links followed inside the page in this WebView instead of
		// passing them to another app.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(url);
	}

	@Override
	protected Context getContext() {
		return this;
	}
}
