// Stand-in for xUtils 2 com.lidroid.xutils.http.ResponseInfo.
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

    /** The response body as a String, or the downloaded File. */
    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
