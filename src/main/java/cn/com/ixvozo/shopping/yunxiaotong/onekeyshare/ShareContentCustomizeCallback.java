/*
 * Lets callers edit the share parameters for each platform before sharing.
 */
package cn.com.ixvozo.shopping.yunxiaotong.onekeyshare;

import cn.sharesdk.framework.Platform;

/** 分享内容编辑回调接口 */
public interface ShareContentCustomizeCallback {
	public void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
