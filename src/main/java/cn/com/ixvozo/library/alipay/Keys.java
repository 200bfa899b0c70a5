/*
 * Static, reassignable holders for the Alipay partner ID, seller account and the two signing keys.
 */
package cn.com.ixvozo.library.alipay;

public final class Keys {
    // 合作者身份ID
    public static String DEFAULT_PARTNER = "";
    // 收款支付宝账号
    public static String DEFAULT_SELLER = "";
    // 商户私钥
    public static String PRIVATE = "";
    // 支付宝公钥
    public static String PUBLIC = "";
}
