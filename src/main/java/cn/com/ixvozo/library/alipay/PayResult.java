package cn.com.ixvozo.library.alipay;

/**
 * Alipay's answer string, resultStatus={..};result={..};memo={..}, split into its parts.
 * resultStatus "9000" means paid, "8000" waiting for confirmation; anything else is not paid.
 */
public class PayResult {
    private static final String[] KEYS = {"resultStatus", "result", "memo"};

    private final String resultStatus;
    private final String result;

    public PayResult(String raw) {
        resultStatus = value(raw, "resultStatus");
        result = value(raw, "result");
    }

    /** The text between "key={" and the "}" that ends it (before the next key or at the end). */
    private static String value(String raw, String key) {
        String open = key + "={";
        int at;
        if (raw.startsWith(open)) {
            at = 0;
        } else {
            at = raw.indexOf(";" + open);
            if (at < 0) {
                return null;
            }
            at++;
        }
        int from = at + open.length();
        int end = raw.lastIndexOf('}');
        for (String k : KEYS) {
            int next = raw.indexOf("};" + k + "={", from);
            if (next >= 0 && next < end) {
                end = next;
            }
        }
        return end < from ? "" : raw.substring(from, end);
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
