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
