// Stand-in for the Gensee SDK's com.gensee.entity.ChatMsg. The app only passes it through listener signatures.
package com.gensee.entity;

public class ChatMsg {
}
