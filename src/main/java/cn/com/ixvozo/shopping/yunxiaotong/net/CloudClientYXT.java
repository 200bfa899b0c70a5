/*
 * Wraps the app's HTTP calls in static helpers that report back through JSONResultHandler.
 * doHttpRequest posts the JSON string as the form field arg through the shared Volley queue and
 * decodes the reply as YxtMessageResult. doUploadHttpRequest and uploadFiles hand files to
 * NetImplYxt's uploads and forward the raw response text. Each helper first checks connectivity
 * with NetUtil; when there is none it only shows a toast, and the handler is never called.
 * getInstance lazily builds the static HttpUtils with a 10000 ms connection timeout.
 */
package cn.com.ixvozo.shopping.yunxiaotong.net;

import android.content.Context;

import cn.com.ixvozo.library.utils.JSONResultHandler;
import cn.com.ixvozo.library.utils.NetUtil;
import cn.com.ixvozo.library.utils.ToastManager;
import cn.com.ixvozo.library.utils.VolleySingleton;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YxtMessageResult;

import com.alibaba.fastjson.JSON;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 *http请求类
 *返回参数统一用JSONResultHandler接口
 *请求成功时调用onSuccess
 *请求失败时调用onError(String result)
 *
 */
public class CloudClientYXT {
    /**
     * The singleton is created eagerly when the class loads; getInstance only adds the lazy
     * HttpUtils setup.
     */
    private static CloudClientYXT netImpl = new CloudClientYXT();
    private static HttpUtils http;

    private CloudClientYXT() {
    }

    public static CloudClientYXT getInstance() {
        // create a HttpUtils instance
        if (http == null) {
            // Double-checked creation: the outer test avoids locking once http exists, and the
            // inner test stops two threads that both saw null from each building an instance. The
            // lock is the NetImplYxt class object, so it is shared with any code that synchronizes
            // on that class.
            synchronized (NetImplYxt.class) {
                if (http == null) {
                    http = new HttpUtils(1000 * 10);
                }
            }
        }
        return netImpl;
    }

    /**
     * 直接提交JSON请求
     *
     * @param context
     * @param url
     * @param json
     * @param loading
     * @param resultHandler
     */
    public static void doHttpRequest(final Context context, String url,
                                     String json, String loading,
                                     final JSONResultHandler resultHandler) {

        // checkNetWork
        if (NetUtil.checkNet(context)) {

            // 用Map提交参数
            final Map<String, String> params = new HashMap<String, String>();
            // 添加post参数，名称为arg的参数上传的值为json格式的
            params.put("arg", json);
            // The anonymous subclass overrides getParams, so Volley sends params as a form-encoded
            // POST body of the form arg=<json>.
            StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                    new com.android.volley.Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            YxtMessageResult yxtResult;
                            try {
                                yxtResult = JSON.parseObject(response,YxtMessageResult.class);
                                // Status 1 goes to onSuccess with the content, and status 0 goes
                                // to onError with the message. Any other status calls neither
                                // handler; a parse failure is logged and reported to onError.
                                if (yxtResult.getStatus()==1){
                                    resultHandler.onSuccess(yxtResult.getContent());

                                }else if (yxtResult.getStatus()==0) {
                                    resultHandler.onError(yxtResult.getMessage());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                resultHandler.onError("出错了");
                            }
                        }
                    }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network failures, timeouts after retries and HTTP error statuses all arrive
                    // here with the same fixed message, so the handler cannot tell them apart.
                    resultHandler.onError("出错了");
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    return params;
                }
            };
            // The initial timeout is 30 * 1000 / 12 = 2500 ms, which equals Volley's default. It
            // is used together with Volley's default retry count and backoff multiplier.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(30 * 1000 / 12, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VolleySingleton.getVolleySingleton(context).addToRequestQueue(stringRequest);
        } else {
            ToastManager.repeatToast(context, "无法连接到网络，请检查网络连接");
        }
    }

    /**
     * 上传图片
     *
     * @param context
     * @param url
     * @param json
     * @param list
     * @param resultHandler
     */
    public static void doUploadHttpRequest(final Context context, String url,
                                           String json, File list,
                                           final JSONResultHandler resultHandler) {
        // checkNetWork
        if (NetUtil.checkNet(context)) {
            // Sends the url, the json and the single file through NetImplYxt. The callback below
            // maps the outcome onto resultHandler.
            NetImplYxt.getInstance().doUpload(url, json, list,
                    new RequestCallBack<String>() {

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            // A body containing the marker EX| is treated as a server exception.
                            // In that case only a toast is shown and neither onSuccess nor onError
                            // is called, so a caller waiting on the handler gets no reply.
                            if (responseInfo.result.contains("EX|")) {
                                ToastManager.showToast(context, "服务器异常");
                            } else {
                                try {

                                    // The try also catches exceptions thrown by the caller's own
                                    // onSuccess and reroutes them to onError with the exception's
                                    // message, which may be null.
                                    resultHandler.onSuccess(responseInfo.result);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    resultHandler.onError(e.getMessage());
                                }
                            }
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            // The failure message supplied by the upload library is passed through
                            // unchanged.
                            resultHandler.onError(msg);
                        }
                    });

        } else {
            ToastManager.repeatToast(context, "无法连接到网络，请检查网络连接");
        }
    }

    /**
     * 上传图片
     *
     * @param context
     * @param url
     * @param json
     * @param list
     * @param resultHandler
     */
    public static void uploadFiles(final Context context, String url,
                                   String json, ArrayList<File> list,
                                   final JSONResultHandler resultHandler) {

        // checkNetWork
        if (NetUtil.checkNet(context)) {
            // Same contract as doUploadHttpRequest, but a list of files goes to doUploadFiles. The
            // EX| check and the error routing are identical.
            NetImplYxt.getInstance().doUploadFiles(url, json, list,
                    new RequestCallBack<String>() {

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            resultHandler.onError(msg);
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            if (responseInfo.result.contains("EX|")) {
                                ToastManager.showToast(context, "服务器异常");
                            } else {
                                try {
                                    resultHandler.onSuccess(responseInfo.result);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    resultHandler.onError(e.getMessage());
                                }

                            }
                        }
                    });

        } else {
            ToastManager.repeatToast(context, "无法连接到网络，请检查网络连接");
        }
    }
}
