/*
 * Declares an empty class with no members or behavior.
 */
package cn.com.ixvozo.shopping.yunxiaotong.smack;

public class PersonChatManagerListener  {

}
