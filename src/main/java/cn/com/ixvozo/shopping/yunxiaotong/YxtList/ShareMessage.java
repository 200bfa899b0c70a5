/*
 * Opens the OnekeyShare panel for one piece of content and shapes what each target platform
 * receives. For a logged-in user the panel gets one extra logo entry that opens
 * YXTShareListActivity in place of a third-party share. A customize callback runs with the
 * platform the user picked and fills the share parameters for that platform. QQ and QZone get a
 * fixed logo image and a title link, the three WeChat targets get a webpage card, and Sina Weibo
 * gets only image and text. Any other platform is left untouched by the callback.
 */
package cn.com.ixvozo.shopping.yunxiaotong.YxtList;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import cn.com.ixvozo.shopping.R;
import cn.com.ixvozo.shopping.yunxiaotong.activity.YXTShareListActivity;
import cn.com.ixvozo.shopping.yunxiaotong.net.ConstantYXT;
import cn.com.ixvozo.shopping.yunxiaotong.onekeyshare.OnekeyShare;
import cn.com.ixvozo.shopping.yunxiaotong.onekeyshare.ShareContentCustomizeCallback;
import cn.com.ixvozo.shopping.yunxiaotong.util.GlobalDatasYxt;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.favorite.WechatFavorite;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

// 调用第三方程序分享
public class ShareMessage {
	/**
	 * All parameters are final because the click listener and the share callback below read them
	 * after this method has returned.
	 */
	public static void share(final Context context,final String imageurl,final String content,final String title,final String titleurl){

        OnekeyShare oks = new OnekeyShare();

		// The custom entry is added only for a logged-in user, so other users see only the
		// standard platforms.
		if (GlobalDatasYxt.isLogin()) {
			Bitmap enableLogo = BitmapFactory.decodeResource(context.getResources(), R.drawable.yxt_logo);
	        View.OnClickListener listener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
                    Intent intent = new Intent();
                    // The in-app share screen receives the image URL, title and link but not the
                    // content text.
                    intent.setClass(context,YXTShareListActivity.class);
                    intent.putExtra("imageurl",imageurl);
                    intent.putExtra("title",title);
                    intent.putExtra("titleurl",titleurl);
                    context.startActivity(intent);
				}
			};
			// The bitmap, label and listener together form one extra tile in the share panel.
			oks.setCustomerLogo(enableLogo, "云校通", listener);
		}

        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {

			@Override
			public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                // QQ and QZone use the fixed FILE_LOGO image instead of imageurl, and carry the
                // link through setTitleUrl rather than setUrl.
                if(QQ.NAME.equals(platform.getName())||QZone.NAME.equals(platform.getName())){
                    paramsToShare.setImageUrl(ConstantYXT.FILE_LOGO);
                    paramsToShare.setText(content);
                    paramsToShare.setTitle(title);
                    paramsToShare.setTitleUrl(titleurl);
                    return;
                }

			    // The three WeChat branches are identical: SHARE_WEBPAGE makes a card with image,
			    // title and text that opens titleurl.
			    if(WechatMoments.NAME.equals(platform.getName())){
                    paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
                    paramsToShare.setImageUrl(imageurl);
                    paramsToShare.setText(content);
                    paramsToShare.setTitle(title);
                    paramsToShare.setUrl(titleurl);
                    return;
                }
                if(Wechat.NAME.equals(platform.getName())){
                    paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
                    paramsToShare.setImageUrl(imageurl);
                    paramsToShare.setText(content);
                    paramsToShare.setTitle(title);
                    paramsToShare.setUrl(titleurl);
                    return;
                }
                if(WechatFavorite.NAME.equals(platform.getName())){
                    paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
                    paramsToShare.setImageUrl(imageurl);
                    paramsToShare.setText(content);
                    paramsToShare.setTitle(title);
                    paramsToShare.setUrl(titleurl);
                    return;
                }
                // Weibo receives neither a title nor a link here, so only the content text and
                // image are posted.
                if(SinaWeibo.NAME.equals(platform.getName())){
                    paramsToShare.setImageUrl(imageurl);
                    paramsToShare.setText(content);
                    return;
                }
			}
        });

		// The customize callback runs only after the user picks a platform from this panel.
		oks.show(context);

	}
}
