/*
 * Compile-time SMS app key and secret constants shared across the library.
 */
package cn.com.ixvozo.library.constant;

public class Constant {
    public static final String KEY_SMS_KEY = "YOUR_SMS_APP_KEY";
    public static final String KEY_SMS_SECRET = "YOUR_SMS_APP_SECRET";
}
