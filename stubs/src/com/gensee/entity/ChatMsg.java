// Stand-in for the Gensee SDK's com.gensee.entity.ChatMsg: one chat message of a live class or replay, with the
// sender's nickname.
package com.gensee.entity;

public class ChatMsg {
    private final String sender;
    private final String content;

    public ChatMsg(String sender, String content) {
        this.sender = sender;
        this.content = content;
    }

    public String getSender() {
        return sender;
    }

    public String getContent() {
        return content;
    }
}
