// Stand-in for NetEase IM SDK com.netease.nimlib.sdk.InvocationFuture.
package com.netease.nimlib.sdk;

public interface InvocationFuture<T> {

    /** The callback is called on the main thread once the call has its outcome. */
    void setCallback(RequestCallback<T> callback);
}
