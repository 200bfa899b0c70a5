// Stand-in for the Gensee SDK's com.gensee.entity.QAMsg: one question asked in a live class or replay, with the
// nickname of who asked it.
package com.gensee.entity;

public class QAMsg {
    private final String questionOwnerName;
    private final String question;

    public QAMsg(String questionOwnerName, String question) {
        this.questionOwnerName = questionOwnerName;
        this.question = question;
    }

    public String getQuestionOwnerName() {
        return questionOwnerName;
    }

    public String getQuestion() {
        return question;
    }
}
