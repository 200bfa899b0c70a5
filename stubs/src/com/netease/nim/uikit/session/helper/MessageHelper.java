// Stand-in for NetEase IM UIKit com.netease.nim.uikit.session.helper.MessageHelper (the called members): after
// a message is withdrawn or deleted, it leaves the logged-in account's history (the session screens read it).
package com.netease.nim.uikit.session.helper;

import com.netease.nimlib.local.LocalIM;
import com.netease.nimlib.sdk.msg.model.IMMessage;

public class MessageHelper {

    private static final MessageHelper INSTANCE = new MessageHelper();

    public static MessageHelper getInstance() {
        return INSTANCE;
    }

    public void onRevokeMessage(IMMessage message) {
        LocalIM.get().deleteFromHistory(message);
    }
}
