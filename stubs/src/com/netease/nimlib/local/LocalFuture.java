// Part of the NetEase IM SDK stand-in (no SDK counterpart by this name): the outcome of a finished service call,
// handed to the callback on the main looper.
package com.netease.nimlib.local;

import android.os.Handler;
import android.os.Looper;

import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.RequestCallback;

class LocalFuture<T> implements AbortableFuture<T> {

    static final int OK = 200;

    private final int code;
    private final T result;

    LocalFuture(int code, T result) {
        this.code = code;
        this.result = result;
    }

    @Override
    public void setCallback(final RequestCallback<T> callback) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (code == OK) {
                callback.onSuccess(result);
            } else {
                callback.onFailed(code);
            }
        });
    }
}
