// Stand-in for ShareSDK's WeChat favourites platform (cn.sharesdk.wechat.favorite.WechatFavorite).
package cn.sharesdk.wechat.favorite;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class WechatFavorite extends Platform {
    public static final String NAME = "WechatFavorite";

    public WechatFavorite(Context context) {
        // This stub sends the same WeChat intent as Wechat and WechatMoments; ShareSDK instead
        // saves to WeChat favourites.
        super(context, "com.tencent.mm");
    }

    @Override
    public String getName() {
        return NAME;
    }
}
