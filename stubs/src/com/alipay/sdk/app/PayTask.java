// Stand-in for Alipay's com.alipay.sdk.app.PayTask. There is no Alipay service to reach from here, so no order is
// ever paid: an order string missing its signature or a required field answers "4000" (order payment failed), a
// complete one answers "6002" (network connection error). The answer has the SDK's
// resultStatus={..};memo={..};result={..} form.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PayTask {
    private static final String[] REQUIRED = {"partner", "seller_id", "out_trade_no", "total_fee", "sign"};

    public PayTask(Activity activity) {
    }

    /** Blocks until the payment ends; call it off the main thread. */
    public String pay(String orderInfo, boolean showPayLoading) {
        for (String key : REQUIRED) {
            Matcher m = Pattern.compile("(^|&)" + key + "=\"([^\"]*)\"").matcher(orderInfo);
            if (!m.find() || m.group(2).isEmpty()) {
                return "resultStatus={4000};memo={订单信息缺少" + key + "};result={}";
            }
        }
        return "resultStatus={6002};memo={无法连接支付宝服务};result={}";
    }
}
