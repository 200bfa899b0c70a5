/*
 * Shows an article page in a WebView. passValues[0] is appended to SHARE_URL to form the address,
 * and passValues[1] becomes the title.
 */
package cn.com.ixvozo.shopping.yunxiaotong.rebuild.activity;

import android.content.Context;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.com.ixvozo.shopping.R;
import cn.com.ixvozo.shopping.yunxiaotong.BaseActivityYxt;
import cn.com.ixvozo.shopping.yunxiaotong.net.ConstantYXT;

/**
 * 网页形式的文章：传入的参数依次为文章 id、标题、标题图片、摘要
 */
public class YXTWebviewActivity extends BaseActivityYxt {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yxt_webview);
		initView();
	}

	@Override
	protected void initView() {
		initBack();
		initTitle(passValues[1]);
		WebView webView = (WebView) findViewById(R.id.webview);
		// A plain WebViewClient keeps links loading inside this WebView instead of handing them to
		// another app.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(ConstantYXT.SHARE_URL + passValues[0]);
	}

	@Override
	protected Context getContext() {
		return this;
	}
}
