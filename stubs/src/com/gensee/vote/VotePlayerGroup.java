// Stand-in for the Gensee SDK's com.gensee.vote.VotePlayerGroup: a vote the teacher publishes in a live class (a
// test, an answer card or a card's result, told apart by the vote type), with its questions.
package com.gensee.vote;

import java.util.ArrayList;
import java.util.List;

public class VotePlayerGroup {
    private String m_strId;
    private String m_strText;
    private String voteType;
    private List<VotePlayerQuestion> m_questions = new ArrayList<VotePlayerQuestion>();

    public VotePlayerGroup(String id, String text, String voteType, List<VotePlayerQuestion> questions) {
        m_strId = id;
        m_strText = text;
        this.voteType = voteType;
        m_questions.addAll(questions);
    }

    /** A fresh copy under the given type, as each viewer gets it: no answer chosen yet. */
    public VotePlayerGroup copy(String type) {
        List<VotePlayerQuestion> questions = new ArrayList<VotePlayerQuestion>();
        for (VotePlayerQuestion q : m_questions) {
            List<VotePlayerAnswer> answers = new ArrayList<VotePlayerAnswer>();
            for (VotePlayerAnswer a : q.getM_answers()) {
                answers.add(new VotePlayerAnswer(a.getM_strText(), a.isM_bCorrect()));
            }
            questions.add(new VotePlayerQuestion(q.getM_strText(), q.getM_strType(), q.getM_nScore(), answers));
        }
        return new VotePlayerGroup(m_strId, m_strText, type, questions);
    }

    public String getM_strId() {
        return m_strId;
    }

    public String getM_strText() {
        return m_strText;
    }

    public String getVoteType() {
        return voteType;
    }

    public List<VotePlayerQuestion> getM_questions() {
        return m_questions;
    }
}
