// Stand-in for the Gensee SDK's com.gensee.vote.VotePlayerQuestion: one question of a vote, its type ("single" for
// one answer, otherwise several), its score and its answers.
package com.gensee.vote;

import java.util.ArrayList;
import java.util.List;

public class VotePlayerQuestion {
    private String m_strText;
    private String m_strType;
    private int m_nScore;
    private List<VotePlayerAnswer> m_answers = new ArrayList<VotePlayerAnswer>();

    public VotePlayerQuestion(String text, String type, int score, List<VotePlayerAnswer> answers) {
        m_strText = text;
        m_strType = type;
        m_nScore = score;
        m_answers.addAll(answers);
    }

    public String getM_strText() {
        return m_strText;
    }

    public String getM_strType() {
        return m_strType;
    }

    public int getM_nScore() {
        return m_nScore;
    }

    public List<VotePlayerAnswer> getM_answers() {
        return m_answers;
    }
}
