// Stand-in for NetEase IM UIKit com.netease.nim.uikit.cache.SimpleCallback.
package com.netease.nim.uikit.cache;

public interface SimpleCallback<T> {

    void onResult(boolean success, T result);
}
