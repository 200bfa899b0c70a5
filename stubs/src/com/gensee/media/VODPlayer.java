// Stand-in for the Gensee SDK's com.gensee.media.VODPlayer, the replay player. It decodes and draws nothing: a replay
// here is a silent timeline of DURATION_MS with no video and no documents, played on a clock. play() reports onInit,
// then onPosition every TICK_MS while playing, and onPlayStop at the end; pause, resume, seek and release act on the
// clock and report through the listener. All callbacks come on the main thread.
package com.gensee.media;

import android.os.Handler;
import android.os.Looper;

import com.gensee.entity.ChatMsg;
import com.gensee.entity.DocInfo;
import com.gensee.view.GSDocViewGx;
import com.gensee.view.GSVideoViewEx;

import java.util.List;

public class VODPlayer {
    static final int DURATION_MS = 60000;
    static final int TICK_MS = 1000;
    /** onError code: play() was given no replay id from VodSite.getVodObject. */
    static final int ERR_NO_VOD = -201;

    private final Handler main = new Handler(Looper.getMainLooper());
    private OnVodPlayListener listener;
    private GSVideoViewEx videoView;
    private GSDocViewGx docView;
    private int position;
    private boolean playing;

    public interface OnVodPlayListener {
        void onInit(int errCode, boolean hasVideo, int duration, List<DocInfo> docInfos);

        void onPlayStop();

        void onPlayPause();

        void onPlayResume();

        void onDocInfo(List<DocInfo> docInfos);

        void onPageSize(int docId, int pageNo, int pageSize);

        void onChat(List<ChatMsg> chatMsgs);

        void onVideoSize(int width, int height, int format);

        void onVideoStart();

        void onPosition(int position);

        void onAudioLevel(int level);

        void onCaching(boolean start);

        void onChatCensor(String content, String shield);

        void onSeek(int time);

        void onError(int errCode);
    }

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            position = Math.min(position + TICK_MS, DURATION_MS);
            listener.onPosition(position);
            if (position >= DURATION_MS) {
                playing = false;
                listener.onPlayStop();
            } else {
                main.postDelayed(this, TICK_MS);
            }
        }
    };

    public void setGSVideoView(GSVideoViewEx view) {
        videoView = view;
    }

    public void setGSDocViewGx(GSDocViewGx view) {
        docView = view;
    }

    public void play(final String vodId, final OnVodPlayListener l, String pwd, boolean isAudioOnly) {
        main.removeCallbacks(tick);
        listener = l;
        position = 0;
        playing = false;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (listener != l) {
                    return; // released or played again meanwhile
                }
                if (vodId == null || vodId.isEmpty()) {
                    l.onError(ERR_NO_VOD);
                    return;
                }
                l.onInit(0, false, DURATION_MS, null);
                playing = true;
                main.postDelayed(tick, TICK_MS);
            }
        });
    }

    public void pause() {
        if (playing) {
            playing = false;
            main.removeCallbacks(tick);
            listener.onPlayPause();
        }
    }

    public void resume() {
        if (listener != null && !playing && position < DURATION_MS) {
            playing = true;
            main.postDelayed(tick, TICK_MS);
            listener.onPlayResume();
        }
    }

    /** Moves to time (ms) and plays on from there. */
    public void seekTo(int time) {
        if (listener == null) {
            return;
        }
        position = Math.max(0, Math.min(time, DURATION_MS));
        listener.onSeek(position);
        main.removeCallbacks(tick);
        playing = false;
        resume();
    }

    public void release() {
        main.removeCallbacks(tick);
        playing = false;
        listener = null;
        videoView = null;
        docView = null;
    }
}
