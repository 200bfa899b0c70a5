// Stand-in for the SMS verification SDK's cn.smssdk.SMSSDK. No SMS is sent: a requested code is made at random,
// kept per phone number in memory and written to the log (tag "SMSSDK") in place of the text message; a submitted
// code is checked against it. Results go to the registered EventHandlers on a worker thread; a failure passes a
// Throwable as data.
package cn.smssdk;

import android.content.Context;
import android.util.Log;

import java.security.SecureRandom;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class SMSSDK {
    public static final int RESULT_COMPLETE = -1;
    public static final int RESULT_ERROR = 0;
    public static final int EVENT_GET_VERIFICATION_CODE = 2;
    public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;

    private static final List<EventHandler> handlers = new CopyOnWriteArrayList<EventHandler>();
    private static final Map<String, String> codes = new ConcurrentHashMap<String, String>();
    private static final SecureRandom random = new SecureRandom();

    /** Nothing to set up: the codes are kept in this process. */
    public static void initSDK(Context context, String appKey, String appSecret) {
    }

    public static void registerEventHandler(EventHandler handler) {
        handlers.add(handler);
    }

    public static void unregisterEventHandler(EventHandler handler) {
        handlers.remove(handler);
    }

    public static void getVerificationCode(final String country, final String phone) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String code = String.format("%04d", random.nextInt(10000));
                codes.put(country + " " + phone, code);
                Log.i("SMSSDK", "verification code for +" + country + " " + phone + ": " + code);
                fire(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, null);
            }
        }, "SMSSDK").start();
    }

    public static void submitVerificationCode(final String country, final String phone, final String code) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String key = country + " " + phone;
                String expected = codes.get(key);
                if (expected == null) {
                    fire(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR,
                            new Throwable("no verification code was requested for +" + country + " " + phone));
                } else if (!expected.equals(code)) {
                    fire(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR, new Throwable("wrong verification code"));
                } else {
                    codes.remove(key);
                    fire(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, null);
                }
            }
        }, "SMSSDK").start();
    }

    private static void fire(int event, int result, Object data) {
        for (EventHandler handler : handlers) {
            handler.afterEvent(event, result, data);
        }
    }
}
