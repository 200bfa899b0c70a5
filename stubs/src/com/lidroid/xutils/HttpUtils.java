// Stand-in for xUtils 2 com.lidroid.xutils.HttpUtils (the called members only). Requests run for real over
// HttpURLConnection on a background pool; callbacks arrive on the main looper (see HttpHandler).
package com.lidroid.xutils;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;

public class HttpUtils {

    /** Connect and read timeout in milliseconds. */
    private final int timeout;

    public HttpUtils() {
        this(15 * 1000);
    }

    public HttpUtils(int connTimeout) {
        this.timeout = connTimeout;
    }

    /** Sends the request; the callback gets the response body as a String. */
    public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url, RequestParams params,
                                   RequestCallBack<T> callBack) {
        return new HttpHandler<>(method.name(), url, params, timeout, null, false, callBack);
    }

    /**
     * GETs url into the file target. With autoResume an existing partial file is continued with a Range
     * request. The callback gets the File.
     */
    public HttpHandler<File> download(String url, String target, boolean autoResume, RequestCallBack<File> callback) {
        return new HttpHandler<>("GET", url, null, timeout, target, autoResume, callback);
    }
}
