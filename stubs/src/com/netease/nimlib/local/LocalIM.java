// Part of the NetEase IM SDK stand-in (no SDK counterpart by this name): the in-process IM service behind
// NIMClient.getService. It keeps accounts' login state, sent messages and each account's received messages in
// memory, and the teams' rosters and accounts' names that the server side makes (createTeam, setName). A message is delivered to its receiver
// (the peer, or each other member of the team) when that account is logged in here (now, or at its next login).
// Custom messages sent by the server side carry their attachment as JSON, read by the app's registered parser.
// Callbacks and observers run on the main looper.
package com.netease.nimlib.local;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.HashSet;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocalIM implements AuthService, AuthServiceObserver, MsgService, MsgServiceObserve {

    private static final long REVOKE_LIMIT_MS = 2 * 60 * 1000;
    private static final int CODE_LOGIN_REFUSED = 302;
    private static final int CODE_NOT_ALLOWED = 403;
    private static final int CODE_NOT_FOUND = 404;
    private static final int CODE_NOT_TEAM_MEMBER = 802;
    private static final int CODE_REVOKE_TOO_LATE = 508;
    private static final int CODE_NOT_LOGGED_IN = 1000;

    private static final LocalIM INSTANCE = new LocalIM();

    private final List<Observer<StatusCode>> statusObservers = new CopyOnWriteArrayList<>();
    private final List<Observer<List<IMMessage>>> receiveObservers = new CopyOnWriteArrayList<>();
    /** Messages as their senders hold them. */
    private final List<LocalMessage> sent = new ArrayList<>();
    /** Received copies, by receiving account. */
    private final Map<String, List<LocalMessage>> inbox = new HashMap<>();
    /** Uuids of the messages each account deleted from its own history. */
    private final Map<String, Set<String>> deleted = new HashMap<>();
    /** Member accounts, by team id. */
    private final Map<String, Set<String>> teams = new HashMap<>();
    /** Names of the accounts, as the server side gives them. */
    private final Map<String, String> names = new HashMap<>();
    private MsgAttachmentParser parser;
    private String account;
    private String chattingAccount = MSG_CHATTING_ACCOUNT_NONE;
    private SessionTypeEnum chattingType = SessionTypeEnum.None;

    public static LocalIM get() {
        return INSTANCE;
    }

    // ---- AuthService / AuthServiceObserver

    @Override
    public synchronized AbortableFuture<LoginInfo> login(LoginInfo info) {
        if (info == null || TextUtils.isEmpty(info.getAccount()) || TextUtils.isEmpty(info.getToken())) {
            notifyStatus(StatusCode.PWD_ERROR);
            return new LocalFuture<>(CODE_LOGIN_REFUSED, null);
        }
        account = info.getAccount();
        chattingAccount = MSG_CHATTING_ACCOUNT_NONE;
        notifyStatus(StatusCode.LOGINED);
        LocalFuture<LoginInfo> future = new LocalFuture<>(LocalFuture.OK, info);
        deliverPending();
        return future;
    }

    @Override
    public synchronized void logout() {
        account = null;
        chattingAccount = MSG_CHATTING_ACCOUNT_NONE;
        notifyStatus(StatusCode.UNLOGIN);
    }

    /**
     * The service side of a kick-out: when account is the one logged in here, it is logged out and the status
     * observers get code (KICKOUT, or KICK_BY_OTHER_CLIENT when the account logged in elsewhere).
     */
    public synchronized void kickOut(String kicked, StatusCode code) {
        if (kicked != null && kicked.equals(account)) {
            account = null;
            notifyStatus(code);
        }
    }

    @Override
    public void observeOnlineStatus(Observer<StatusCode> observer, boolean register) {
        if (register) {
            statusObservers.add(observer);
        } else {
            statusObservers.remove(observer);
        }
    }

    // ---- MsgService / MsgServiceObserve

    @Override
    public void observeReceiveMessage(Observer<List<IMMessage>> observer, boolean register) {
        if (register) {
            receiveObservers.add(observer);
        } else {
            receiveObservers.remove(observer);
        }
    }

    @Override
    public synchronized void setChattingAccount(String chatting, SessionTypeEnum sessionType) {
        chattingAccount = chatting;
        chattingType = sessionType;
        if (account != null) {
            for (LocalMessage m : inboxOf(account)) {
                if (m.delivered && isChatting(m)) {
                    m.read = true;
                }
            }
        }
    }

    @Override
    public synchronized int getTotalUnreadCount() {
        int count = 0;
        if (account != null) {
            for (LocalMessage m : inboxOf(account)) {
                if (m.delivered && !m.read) {
                    count++;
                }
            }
        }
        return count;
    }

    @Override
    public synchronized InvocationFuture<Void> sendMessage(IMMessage message, boolean resend) {
        LocalMessage m = (LocalMessage) message;
        if (account == null) {
            m.status = MsgStatusEnum.fail;
            return new LocalFuture<>(CODE_NOT_LOGGED_IN, null);
        }
        if (resend && m.status == MsgStatusEnum.success) {
            return new LocalFuture<>(LocalFuture.OK, null);
        }
        m.fromAccount = account;
        m.time = System.currentTimeMillis();
        m.direct = MsgDirectionEnum.Out;
        if (m.sessionType == SessionTypeEnum.Team && !teamMembers(m.sessionId).contains(account)) {
            m.status = MsgStatusEnum.fail;
            return new LocalFuture<>(CODE_NOT_TEAM_MEMBER, null);
        }
        m.status = MsgStatusEnum.success;
        store(m);
        return new LocalFuture<>(LocalFuture.OK, null);
    }

    @Override
    public synchronized void registerCustomAttachmentParser(MsgAttachmentParser parser) {
        this.parser = parser;
    }

    /**
     * The server side: a custom message from one account to another, its attachment given as JSON and read by
     * the parser the app registered (the JSON is dropped while none is).
     */
    public synchronized void sendCustomMessage(String from, String to, String content, String attachJson) {
        LocalMessage m = new LocalMessage(to, SessionTypeEnum.P2P, content,
                parser == null ? null : parser.parse(attachJson));
        m.fromAccount = from;
        m.time = System.currentTimeMillis();
        m.status = MsgStatusEnum.success;
        store(m);
    }

    /** The server side: makes team tid with these member accounts, replacing an earlier roster. */
    public synchronized void createTeam(String tid, Collection<String> members) {
        teams.put(tid, new LinkedHashSet<>(members));
    }

    /** The server side: the name of an account. */
    public synchronized void setName(String account, String name) {
        names.put(account, name);
    }

    /** The name of an account, or the account when it has none. */
    public synchronized String name(String account) {
        String name = names.get(account);
        return TextUtils.isEmpty(name) ? account : name;
    }

    /** The member accounts of a team; none for an unknown team. */
    public synchronized Set<String> teamMembers(String tid) {
        Set<String> members = teams.get(tid);
        return members == null ? new LinkedHashSet<>() : new LinkedHashSet<>(members);
    }

    @Override
    public synchronized InvocationFuture<Void> revokeMessage(IMMessage message) {
        LocalMessage original = null;
        for (LocalMessage m : sent) {
            if (m.uuid.equals(message.getUuid())) {
                original = m;
            }
        }
        if (original == null) {
            return new LocalFuture<>(CODE_NOT_FOUND, null);
        }
        if (!original.fromAccount.equals(account)) {
            return new LocalFuture<>(CODE_NOT_ALLOWED, null);
        }
        if (System.currentTimeMillis() - original.time > REVOKE_LIMIT_MS) {
            return new LocalFuture<>(CODE_REVOKE_TOO_LATE, null);
        }
        sent.remove(original);
        for (List<LocalMessage> box : inbox.values()) {
            for (Iterator<LocalMessage> it = box.iterator(); it.hasNext(); ) {
                if (it.next().uuid.equals(original.uuid)) {
                    it.remove();
                }
            }
        }
        return new LocalFuture<>(LocalFuture.OK, null);
    }

    /** Whether a message with this uuid is still held (sent and not revoked). */
    public synchronized boolean isStored(String uuid) {
        for (LocalMessage m : sent) {
            if (m.uuid.equals(uuid)) {
                return true;
            }
        }
        return false;
    }

    /** The logged-in account, or null. */
    public synchronized String account() {
        return account;
    }

    /**
     * The logged-in account's history of one session, oldest first: its sent messages to the peer (or team) and
     * the delivered ones from the peer (or the other members). Messages it deleted are left out.
     */
    public synchronized List<IMMessage> sessionMessages(String sessionId, SessionTypeEnum type) {
        List<LocalMessage> found = new ArrayList<>();
        if (account == null) {
            return new ArrayList<>();
        }
        for (LocalMessage m : sent) {
            if (m.sessionId.equals(sessionId) && m.sessionType == type && account.equals(m.fromAccount)) {
                found.add(m);
            }
        }
        for (LocalMessage m : inboxOf(account)) {
            if (m.delivered && m.sessionId.equals(sessionId) && m.sessionType == type) {
                found.add(m);
            }
        }
        Set<String> gone = deleted.get(account);
        List<IMMessage> result = new ArrayList<>();
        for (LocalMessage m : found) {
            if (gone == null || !gone.contains(m.uuid)) {
                result.add(m);
            }
        }
        result.sort((a, b) -> Long.compare(((LocalMessage) a).time, ((LocalMessage) b).time));
        return result;
    }

    /** Removes a message from the logged-in account's history only; other accounts keep their copies. */
    public synchronized void deleteFromHistory(IMMessage message) {
        if (account != null) {
            Set<String> gone = deleted.get(account);
            if (gone == null) {
                gone = new HashSet<>();
                deleted.put(account, gone);
            }
            gone.add(message.getUuid());
        }
    }

    // ---- internals (called with the lock held)

    /** Keeps a sent message and hands a copy to each receiver: the peer, or the team's other members. */
    private void store(LocalMessage m) {
        sent.add(m);
        if (m.sessionType == SessionTypeEnum.P2P) {
            inboxOf(m.sessionId).add(m.receivedCopy(m.fromAccount));
        } else {
            for (String member : teamMembers(m.sessionId)) {
                if (!member.equals(m.fromAccount)) {
                    inboxOf(member).add(m.receivedCopy(m.sessionId));
                }
            }
        }
        deliverPending();
    }

    private List<LocalMessage> inboxOf(String receiver) {
        List<LocalMessage> box = inbox.get(receiver);
        if (box == null) {
            box = new ArrayList<>();
            inbox.put(receiver, box);
        }
        return box;
    }

    /** Whether m's session is the one on screen. "all" (the session list) and "none" match no session. */
    private boolean isChatting(LocalMessage m) {
        return m.sessionId.equals(chattingAccount) && m.sessionType == chattingType;
    }

    /** Hands the logged-in account's undelivered messages to the receive observers as one list. */
    private void deliverPending() {
        final List<IMMessage> batch = new ArrayList<>();
        if (account == null) {
            return;
        }
        for (LocalMessage m : inboxOf(account)) {
            if (!m.delivered) {
                m.delivered = true;
                m.read = isChatting(m);
                batch.add(m);
            }
        }
        if (!batch.isEmpty()) {
            new Handler(Looper.getMainLooper()).post(() -> {
                for (Observer<List<IMMessage>> o : receiveObservers) {
                    o.onEvent(batch);
                }
            });
        }
    }

    private void notifyStatus(final StatusCode code) {
        new Handler(Looper.getMainLooper()).post(() -> {
            for (Observer<StatusCode> o : statusObservers) {
                o.onEvent(code);
            }
        });
    }
}
