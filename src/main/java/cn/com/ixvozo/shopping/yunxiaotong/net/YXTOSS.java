/*
 * Wraps one Aliyun OSS client that signs image URLs for a private bucket. The constructor stores
 * the client in the static oss field, with a credential provider that asks the app server for an
 * STS token. getImageURL uses that static client, so a YXTOSS must be constructed before any URL
 * is requested.
 */
package cn.com.ixvozo.shopping.yunxiaotong.net;

import android.content.Context;

import cn.com.ixvozo.library.utils.JSONResultHandler;
import cn.com.ixvozo.library.utils.ToastManager;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YxtStsToken;

import com.alibaba.fastjson.JSON;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;

public class YXTOSS {

	public static OSS oss;
	public static String bucketName = "yxt-ztedu";
	/**
	 * Signed URL lifetime: 30 * 60 = 1800, which the OSS SDK reads as seconds, so each link lasts
	 * 30 minutes.
	 */
	private static long time = 30 * 60l;
	public static String smallImgSize = "image/resize,m_fill,h_300,w_300";
	public static String schoolImgSize = "image/resize,m_fill,h_500,w_500";
	public static String newsImgSize = "image/resize,m_fill,h_240,w_320";

	public static YxtStsToken stsToken;

	public boolean isReady = false;

	public Context mContext;

	public YXTOSS(Context context) {
		this.mContext = context;

		// The yxt.oss.endpoint system property can override the endpoint; otherwise the Hangzhou
		// region default is used.
		String endpoint = System.getProperty("yxt.oss.endpoint", "https://oss-cn-hangzhou.aliyuncs.com");

		OSSCredentialProvider credentialProvider = new OSSFederationCredentialProvider() {

			@Override
			public OSSFederationToken getFederationToken() {
				CloudClientYXT.doHttpRequest(YXTOSS.this.mContext, ConstantYXT.GetStsToken, NetImplYxt.getInstance().getStsToken("Android"), null, new JSONResultHandler() {

					@Override
					public void onSuccess(String resultJson) {
						// The server response replaces the shared stsToken; the token built below
						// comes from whatever stsToken holds at the moment it is read.
						stsToken = JSON.parseObject(resultJson, YxtStsToken.class);
					}

					@Override
					public void onError(String desc) {
						ToastManager.showToast(YXTOSS.this.mContext, desc);
					}
				});

				// If stsToken is still null, the NullPointerException is caught and null is
				// returned in place of a token.
				try {
					String ak = stsToken.accessKeyId;
					String sk = stsToken.accessKeySecret;
					String token = stsToken.securityToken;
					String expiration = stsToken.expiration;
					return new OSSFederationToken(ak, sk, token, expiration);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}
		};

		oss = new OSSClient(this.mContext, endpoint, credentialProvider);
	}

	public static String getImageURL(String objectKey) {
		// 构造私有空间文件的请求
		String sign = "";
		try {
			// On a ClientException the empty string is returned instead of a URL.
			sign = YXTOSS.oss.presignConstrainedObjectURL(YXTOSS.bucketName, objectKey, YXTOSS.time);

		} catch (ClientException e) {
			e.printStackTrace();
		}

		return sign;
	}
}
