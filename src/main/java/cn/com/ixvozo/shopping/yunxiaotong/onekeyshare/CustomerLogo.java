package cn.com.ixvozo.shopping.yunxiaotong.onekeyshare;

import android.graphics.Bitmap;
import android.view.View;

/** 自定义的Logo */
public class CustomerLogo {
	/** logo的图片 */
	public Bitmap logo;
	/** logo下方的标签 */
	public String label;
	/** logo的点击事件回调接口 */
	public View.OnClickListener listener;
}
