// Stand-in for the Gensee SDK's com.gensee.player.Player, the live class player. There is no Gensee site or teacher
// here, and it draws no video or documents. join() checks the parameters (site domain, room number or live id,
// nickname): one missing reports onErr(ERR_PARAM); else the viewer enters that LiveRoom, where the class is on:
// onJoin(JOIN_OK) and onPublish(true). Public chat goes to every viewer in the room under the sender's nickname; a
// question comes back to its asker's listener. What the teacher's side of the room publishes (votes, tests, their
// results, a roll call) reaches the listeners; a vote submit, a roll-call answer and a raised hand are kept by the
// room. The mic reports onMicNotify (MIC_OPENED / MIC_CLOSED), and hand-up, invite and roll-call answers report to
// their OnTaskRet (ok while in the room). leave() reports onLeave(LEAVE_NORMAL); leave() and release() take the
// viewer out of the room, and release() drops the listeners, so a report still pending is not delivered. All
// callbacks come on the main thread.
package com.gensee.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.gensee.entity.ChatMsg;
import com.gensee.entity.InitParam;
import com.gensee.entity.QAMsg;
import com.gensee.taskret.OnTaskRet;
import com.gensee.view.GSDocViewGx;
import com.gensee.view.GSVideoViewEx;
import com.gensee.vote.OnVoteListener;
import com.gensee.vote.VotePlayerGroup;

public class Player {
    static final int JOIN_OK = 6;
    static final int ERR_PARAM = -107;
    static final int LEAVE_NORMAL = 1;
    static final int MIC_OPENED = 1;
    static final int MIC_CLOSED = 2;
    static final int VOTE_SUBMIT_OK = 0;

    private final Handler main = new Handler(Looper.getMainLooper());
    private OnPlayListener listener;
    private OnVoteListener voteListener;
    private OnChatListener chatListener;
    private OnQaListener qaListener;
    private GSVideoViewEx videoView;
    private GSDocViewGx docView;
    private String nickName;
    private boolean joined;
    private LiveRoom room;

    /** Public chat of the room. */
    public interface OnChatListener {
        void onChatWithPublic(ChatMsg msg);
    }

    /** Questions asked in the room. */
    public interface OnQaListener {
        void onQa(QAMsg msg);
    }

    public void setOnVoteListener(OnVoteListener l) {
        voteListener = l;
    }

    public void setOnChatListener(OnChatListener l) {
        chatListener = l;
    }

    public void setOnQaListener(OnQaListener l) {
        qaListener = l;
    }

    public void setGSVideoView(GSVideoViewEx view) {
        videoView = view;
    }

    public void setGSDocViewGx(GSDocViewGx view) {
        docView = view;
    }

    public void join(Context context, final InitParam param, OnPlayListener l) {
        listener = l;
        final boolean complete = !empty(param.getDomain()) && !empty(param.getNickName())
                && !(empty(param.getNumber()) && empty(param.getLiveId()));
        nickName = param.getNickName();
        post(new Runnable() {
            public void run() {
                if (!complete) {
                    listener.onErr(ERR_PARAM);
                    return;
                }
                joined = true;
                room = LiveRoom.of(param.getDomain(), empty(param.getNumber()) ? param.getLiveId() : param.getNumber());
                room.enter(Player.this);
                listener.onJoin(JOIN_OK);
                listener.onPublish(true);
            }
        });
    }

    public void leave() {
        exitRoom();
        post(new Runnable() {
            public void run() {
                listener.onLeave(LEAVE_NORMAL);
            }
        });
    }

    public void release(Context context) {
        exitRoom();
        listener = null;
        voteListener = null;
        chatListener = null;
        qaListener = null;
        videoView = null;
        docView = null;
    }

    /** Sends text to the room's public chat; false when not in a room. */
    public boolean chatToPublic(String text) {
        if (!joined) {
            return false;
        }
        final ChatMsg msg = new ChatMsg(nickName, text);
        for (final Player p : room.players()) {
            p.post(new Runnable() {
                public void run() {
                    if (p.chatListener != null) {
                        p.chatListener.onChatWithPublic(msg);
                    }
                }
            });
        }
        return true;
    }

    /** Asks the room a question; false when not in a room. */
    public boolean question(String text) {
        if (!joined) {
            return false;
        }
        final QAMsg msg = new QAMsg(nickName, text);
        post(new Runnable() {
            public void run() {
                if (qaListener != null) {
                    qaListener.onQa(msg);
                }
            }
        });
        return true;
    }

    public void voteSubmit(VotePlayerGroup group) {
        if (joined) {
            room.submit(group);
            post(new Runnable() {
                public void run() {
                    if (voteListener != null) {
                        voteListener.onVoteSubmitRet(VOTE_SUBMIT_OK);
                    }
                }
            });
        }
    }

    public void handUp(boolean up, OnTaskRet ret) {
        if (joined) {
            room.hand(nickName, up);
        }
        answer(ret);
    }

    public void openMic(Context context, final boolean open, OnTaskRet ret) {
        if (joined) {
            post(new Runnable() {
                public void run() {
                    listener.onMicNotify(open ? MIC_OPENED : MIC_CLOSED);
                }
            });
        }
        answer(ret);
    }

    public void inviteAck(int type, boolean accept, OnTaskRet ret) {
        answer(ret);
    }

    public void rollCallAck(boolean ok, OnTaskRet ret) {
        if (joined) {
            room.signIn(nickName, ok);
        }
        answer(ret);
    }

    String nickName() {
        return nickName;
    }

    /** The room publishes a vote or its result. */
    void votePublished(final VotePlayerGroup group, final boolean result) {
        post(new Runnable() {
            public void run() {
                if (voteListener == null) {
                    return;
                }
                if (result) {
                    voteListener.onVotePublishResult(group);
                } else {
                    voteListener.onVotePublish(group);
                }
            }
        });
    }

    /** The room calls the roll. */
    void rollCalled(final int seconds) {
        post(new Runnable() {
            public void run() {
                listener.onRollcall(seconds);
            }
        });
    }

    private void exitRoom() {
        joined = false;
        if (room != null) {
            room.exit(this);
            room = null;
        }
    }

    private void answer(final OnTaskRet ret) {
        if (ret != null) {
            final boolean ok = joined;
            post(new Runnable() {
                public void run() {
                    ret.onTaskRet(ok, 0, null);
                }
            });
        }
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    /** Runs r on the main thread unless the player has been released meanwhile. */
    private void post(final Runnable r) {
        main.post(new Runnable() {
            public void run() {
                if (listener != null) {
                    r.run();
                }
            }
        });
    }
}
