// Stand-in for NetEase IM SDK com.netease.nimlib.sdk.Observer.
package com.netease.nimlib.sdk;

import java.io.Serializable;

public interface Observer<T> extends Serializable {

    /** Called on the main thread. */
    void onEvent(T t);
}
