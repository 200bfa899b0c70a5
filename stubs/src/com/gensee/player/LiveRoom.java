// Part of the Gensee live player stand-in, not of the SDK: a room of the stand-in's site as the teacher's side of a
// live class sees it. A room is opened by the first viewer who joins it (site domain and room number or live id) and
// keeps the players in it. The teacher's console is its public members: publish a vote, an answer card or a test to
// every viewer, publish its result, call the roll; and read back what the viewers sent: the answers counted, the
// names signed in, the raised hands. Viewers' public chat goes to everyone in the room.
package com.gensee.player;

import com.gensee.vote.VotePlayerAnswer;
import com.gensee.vote.VotePlayerGroup;
import com.gensee.vote.VotePlayerQuestion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class LiveRoom {
    private static final Map<String, LiveRoom> ROOMS = new HashMap<String, LiveRoom>();

    private final List<Player> viewers = new ArrayList<Player>();
    private final Map<String, VotePlayerGroup> votes = new HashMap<String, VotePlayerGroup>();
    private final Map<String, Integer> counts = new HashMap<String, Integer>();
    private final Set<String> signedIn = new LinkedHashSet<String>();
    private final Set<String> hands = new LinkedHashSet<String>();

    private LiveRoom() {
    }

    /** The room of that site and number (or live id), opened if nobody has joined it yet. */
    public static synchronized LiveRoom of(String domain, String number) {
        String key = domain + "/" + number;
        LiveRoom room = ROOMS.get(key);
        if (room == null) {
            room = new LiveRoom();
            ROOMS.put(key, room);
        }
        return room;
    }

    /** The nicknames of the viewers in the room. */
    public synchronized List<String> viewers() {
        List<String> names = new ArrayList<String>();
        for (Player p : viewers) {
            names.add(p.nickName());
        }
        return names;
    }

    /** Publishes a vote ("publish_card" answer card, "question" test) to each viewer, none of its answers chosen. */
    public synchronized void publishVote(VotePlayerGroup group) {
        votes.put(group.getM_strId(), group);
        for (Player p : viewers) {
            p.votePublished(group.copy(group.getVoteType()), false);
        }
    }

    /** Publishes the result of a published vote: its type with "result" after it ("publish_cardresult"). */
    public synchronized void publishResult(String voteId) {
        VotePlayerGroup group = votes.get(voteId);
        for (Player p : viewers) {
            p.votePublished(group.copy(group.getVoteType() + "result"), true);
        }
    }

    /** How many viewers chose that answer (by its text) to that question (from 0) of the vote. */
    public synchronized int count(String voteId, int question, String answer) {
        Integer n = counts.get(voteId + "/" + question + "/" + answer);
        return n == null ? 0 : n;
    }

    /** Calls the roll: each viewer has that many seconds to sign in. */
    public synchronized void rollCall(int seconds) {
        signedIn.clear();
        for (Player p : viewers) {
            p.rollCalled(seconds);
        }
    }

    /** The nicknames signed in at the last roll call. */
    public synchronized Set<String> signedIn() {
        return new LinkedHashSet<String>(signedIn);
    }

    /** The nicknames with a hand raised. */
    public synchronized Set<String> hands() {
        return new LinkedHashSet<String>(hands);
    }

    synchronized void enter(Player p) {
        viewers.add(p);
    }

    synchronized void exit(Player p) {
        viewers.remove(p);
        hands.remove(p.nickName());
    }

    synchronized List<Player> players() {
        return new ArrayList<Player>(viewers);
    }

    synchronized void submit(VotePlayerGroup group) {
        List<VotePlayerQuestion> questions = group.getM_questions();
        for (int i = 0; i < questions.size(); i++) {
            for (VotePlayerAnswer a : questions.get(i).getM_answers()) {
                if (a.isM_bChoose()) {
                    counts.put(group.getM_strId() + "/" + i + "/" + a.getM_strText(),
                            count(group.getM_strId(), i, a.getM_strText()) + 1);
                }
            }
        }
    }

    synchronized void signIn(String nickName, boolean ok) {
        if (ok) {
            signedIn.add(nickName);
        }
    }

    synchronized void hand(String nickName, boolean up) {
        if (up) {
            hands.add(nickName);
        } else {
            hands.remove(nickName);
        }
    }
}
