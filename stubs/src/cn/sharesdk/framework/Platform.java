// Stand-in for ShareSDK's cn.sharesdk.framework.Platform: a share target. There is no ShareSDK service here, so a
// share is handed to the platform's own app through an ACTION_SEND intent; when that app is not installed the
// listener gets onError.
package cn.sharesdk.framework;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;

public abstract class Platform {
    public static final int SHARE_WEBPAGE = 4;
    public static final int ACTION_SHARE = 9;

    private final Context context;
    private final String appPackage;
    private PlatformActionListener listener;

    protected Platform(Context context, String appPackage) {
        this.context = context;
        this.appPackage = appPackage;
    }

    public abstract String getName();

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void share(ShareParams params) {
        String link = params.url != null ? params.url : params.titleUrl;
        String text = params.text == null ? "" : params.text;
        if (link != null) {
            text = text.isEmpty() ? link : text + "\n" + link;
        }
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage(appPackage);
        intent.putExtra(Intent.EXTRA_SUBJECT, params.title);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (context.getPackageManager().resolveActivity(intent, 0) == null) {
            listener.onError(this, ACTION_SHARE, new IllegalStateException(getName() + " app is not installed"));
            return;
        }
        context.startActivity(intent);
        listener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>());
    }

    /** What to share; set by the caller before share(). */
    public static class ShareParams {
        String title;
        String text;
        String titleUrl;
        String url;
        String imageUrl;
        int shareType;

        public void setTitle(String title) { this.title = title; }
        public void setText(String text) { this.text = text; }
        public void setTitleUrl(String titleUrl) { this.titleUrl = titleUrl; }
        public void setUrl(String url) { this.url = url; }
        public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
        public void setShareType(int shareType) { this.shareType = shareType; }
    }
}
