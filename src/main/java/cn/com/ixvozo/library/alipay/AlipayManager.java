package cn.com.ixvozo.library.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;

import com.alipay.sdk.app.PayTask;

import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * Pays an order through Alipay: builds the order string from Keys and the order, signs it with
 * Keys.PRIVATE (RSA) and runs PayTask on a worker thread. The raw answer string goes to the
 * handler as msg.obj.
 */
public class AlipayManager {

    public static void payOrder(OrderCommitted order, String notifyUrl, final Activity activity,
            final Handler handler) {
        String orderInfo = "partner=\"" + Keys.DEFAULT_PARTNER + "\""
                + "&seller_id=\"" + Keys.DEFAULT_SELLER + "\""
                + "&out_trade_no=\"" + order.getOrderID() + "\""
                + "&subject=\"" + order.getOrderName() + "\""
                + "&body=\"" + order.getNameList() + "\""
                + "&total_fee=\"" + order.getFinalPrice() + "\""
                + "&notify_url=\"" + notifyUrl + "\""
                + "&service=\"mobile.securitypay.pay\""
                + "&payment_type=\"1\""
                + "&_input_charset=\"utf-8\""
                + "&it_b_pay=\"30m\"";
        final String payInfo = sign(orderInfo);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = new PayTask(activity).pay(payInfo, true);
                Message msg = handler.obtainMessage();
                msg.obj = result;
                handler.sendMessage(msg);
            }
        }).start();
    }

    /** The order string with its RSA signature appended, or unsigned when Keys.PRIVATE is no usable key. */
    private static String sign(String orderInfo) {
        try {
            PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(Base64.decode(Keys.PRIVATE, Base64.DEFAULT));
            Signature signature = Signature.getInstance("SHA1WithRSA");
            signature.initSign(KeyFactory.getInstance("RSA").generatePrivate(spec));
            signature.update(orderInfo.getBytes("UTF-8"));
            String sign = Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
            return orderInfo + "&sign=\"" + URLEncoder.encode(sign, "UTF-8") + "\"&sign_type=\"RSA\"";
        } catch (Exception e) {
            Log.w("AlipayManager", "order not signed", e);
            return orderInfo;
        }
    }
}
