/*
 * Shows one growth-record document as HTML in a WebView. The base class's passValues supply the
 * document id, the title and a label at indices 0, 1 and 2. The document content is fetched by id
 * and loaded with the host as base URL, so relative links in it resolve against that host. A share
 * button is added unless the label equals one specific value. Pages that hit SSL errors are
 * cancelled rather than loaded.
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
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTFileDetail;
import cn.com.ixvozo.shopping.yunxiaotong.net.CloudClientYXT;
import cn.com.ixvozo.shopping.yunxiaotong.net.ConstantYXT;
import cn.com.ixvozo.shopping.yunxiaotong.net.NetImplYxt;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.ViewUtils;

@SuppressLint("NewApi")
public class YXTFileDetailActivity extends BaseActivityYxt {
    WebView webView;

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
        String documentid = passValues[0].toUpperCase();
        String title = passValues[1];
        initTitle(title);
        initBack();
        // Only this exact label hides the share button. Any other label, including an empty one,
        // shows it.
        if (!passValues[2].equals("综合评定成绩")) {
            Button share = (Button) findViewById(R.id.btn_share);
            share.setVisibility(View.VISIBLE);
            share.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ShareMessage.share(getContext(), null, "成长档案", passValues[1],
                            ConstantYXT.STUDENT_DOCUMENT + passValues[0]);
                }
            });
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler,
                    SslError error) {
                // Cancelling stops the load of any resource with a certificate error instead of
                // proceeding.
                handler.cancel();
            }
        });
        CloudClientYXT.doHttpRequest(getContext(), ConstantYXT.FILE_DETAIL_URL, NetImplYxt
                .getInstance().getFileDetail(documentid), null, new JSONResultHandler() {

            @Override
            public void onSuccess(String response) {
                YXTFileDetail detail = JSON.parseObject(response, YXTFileDetail.class);
                // Loads the HTML with GET_HOST as the base URL, UTF-8 encoding and no history URL.
                webView.loadDataWithBaseURL(ConstantYXT.GET_HOST, detail.getDocumentcontent(),
                        "text/html", "UTF-8", null);
            }

            @Override
            public void onError(String errorMessage) {
            }
        });
    }

    @Override
    protected void onHttpFailure(int flag) {
        // Only failure flag 0 reaches the base handler. Every other flag is ignored on this
        // screen.
        if (flag == 0) {
            super.onHttpFailure(flag);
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
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
