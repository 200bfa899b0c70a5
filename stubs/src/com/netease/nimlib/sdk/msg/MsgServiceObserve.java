// Stand-in for NetEase IM SDK com.netease.nimlib.sdk.msg.MsgServiceObserve (the called member only).
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.List;

public interface MsgServiceObserve {

    /** Registers (register true) or removes an observer of messages received by the logged-in account. */
    void observeReceiveMessage(Observer<List<IMMessage>> observer, boolean register);
}
