// Stand-in for NetEase IM SDK com.netease.nimlib.sdk.AbortableFuture (no member of its own is called).
package com.netease.nimlib.sdk;

public interface AbortableFuture<T> extends InvocationFuture<T> {
}
