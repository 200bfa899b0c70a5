/*
 * Holds the app's custom permission names as string constants, one for push messages and one for
 * message receipt.
 */
package cn.com.ixvozo.shopping;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "cn.com.ixvozo.shopping.permission.JPUSH_MESSAGE";
        public static final String RECEIVE_MSG = "cn.com.ixvozo.shopping.permission.RECEIVE_MSG";
    }
}
