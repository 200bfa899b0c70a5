// Stand-in for NetEase IM SDK com.netease.nimlib.sdk.RequestCallback.
package com.netease.nimlib.sdk;

public interface RequestCallback<T> {

    void onSuccess(T param);

    /** code is the failure code, e.g. 302 for a refused login or 508 for a revoke after the time limit. */
    void onFailed(int code);

    void onException(Throwable exception);
}
