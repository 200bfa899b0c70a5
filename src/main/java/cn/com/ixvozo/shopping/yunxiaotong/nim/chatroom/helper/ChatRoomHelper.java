/*
 * Its logout hook has an empty body, so calling it changes nothing.
 */
package cn.com.ixvozo.shopping.yunxiaotong.nim.chatroom.helper;

/**
 * 云信聊天室：本应用不进聊天室（只有单聊和群聊），退出登录时没有聊天室要离开
 */
public class ChatRoomHelper {

	public static void logout() {
	}
}
