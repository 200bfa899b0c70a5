// Stand-in for the Gensee SDK's com.gensee.vod.VodSite, which looks a replay up on a Gensee site and hands its id to
// the player. There is no Gensee site here: a replay is found when the parameters name a site domain and a replay
// number (or id), and its id is that number. Answers come on the main thread, as the SDK's do.
package com.gensee.vod;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.gensee.entity.ChatMsg;
import com.gensee.entity.InitParam;
import com.gensee.entity.QAMsg;
import com.gensee.entity.VodObject;
import com.gensee.taskret.OnTaskRet;

import java.util.List;

public class VodSite {
    /** Error codes of onVodErr: the replay could not be set up; no such replay. */
    static final int ERR_INIT = 14;
    static final int ERR_NOT_FOUND = 15;

    private final Handler main = new Handler(Looper.getMainLooper());
    private OnVodListener listener;

    public interface OnVodListener {
        void onVodErr(int errCode);

        void onVodObject(String vodId);

        void onChatHistory(String id, List<ChatMsg> msgs, int pos, boolean isLast);

        void onVodDetail(VodObject vodObject);

        void onQaHistory(String id, List<QAMsg> msgs, int pos, boolean isLast);
    }

    public static void init(Context context, OnTaskRet ret) {
        ret.onTaskRet(true, 0, null);
    }

    public VodSite(Context context) {
    }

    public void setVodListener(OnVodListener listener) {
        this.listener = listener;
    }

    public void getVodObject(InitParam param) {
        final String domain = param.getDomain();
        final String id = param.getNumber() != null ? param.getNumber() : param.getLiveId();
        main.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (domain == null || domain.isEmpty()) {
                    listener.onVodErr(ERR_INIT);
                } else if (id == null || id.isEmpty()) {
                    listener.onVodErr(ERR_NOT_FOUND);
                } else {
                    listener.onVodObject(id);
                }
            }
        });
    }
}
