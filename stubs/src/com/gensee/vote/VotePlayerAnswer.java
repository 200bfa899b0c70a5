// Stand-in for the Gensee SDK's com.gensee.vote.VotePlayerAnswer: one answer of a vote question, whether it is a
// correct one, and whether this viewer chose it.
package com.gensee.vote;

public class VotePlayerAnswer {
    private String m_strText;
    private boolean m_bChoose;
    private boolean m_bCorrect;

    public VotePlayerAnswer(String text, boolean correct) {
        m_strText = text;
        m_bCorrect = correct;
    }

    public String getM_strText() {
        return m_strText;
    }

    public boolean isM_bChoose() {
        return m_bChoose;
    }

    public void setM_bChoose(boolean choose) {
        m_bChoose = choose;
    }

    public boolean isM_bCorrect() {
        return m_bCorrect;
    }
}
