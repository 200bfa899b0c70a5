package cn.com.ixvozo.library.sqllite;

/**
 * Row model for the reminds table: the user, the chat session, the ids of the messages that
 * mention the user (comma separated) and the session's draft text.
 */
public class YXTRemind {
    private String myId;
    private String sessionId;
    private String messageId;
    private String draft;

    public YXTRemind() {
    }

    public String getMyId() {
        return myId;
    }

    public void setMyId(String myId) {
        this.myId = myId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getDraft() {
        return draft;
    }

    public void setDraft(String draft) {
        this.draft = draft;
    }
}
