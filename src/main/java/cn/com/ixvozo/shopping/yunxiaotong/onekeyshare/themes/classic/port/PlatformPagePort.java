/*
 * Portrait variant of the platform grid page. It requests portrait orientation before the base
 * page builds itself, and it supplies the portrait adapter for the grid data.
 */
package cn.com.ixvozo.shopping.yunxiaotong.onekeyshare.themes.classic.port;

import cn.com.ixvozo.shopping.yunxiaotong.onekeyshare.OnekeyShareThemeImpl;
import cn.com.ixvozo.shopping.yunxiaotong.onekeyshare.themes.classic.PlatformPage;
import cn.com.ixvozo.shopping.yunxiaotong.onekeyshare.themes.classic.PlatformPageAdapter;

import java.util.ArrayList;

/** 竖屏下的方格页面 */
public class PlatformPagePort extends PlatformPage {
    public PlatformPagePort(OnekeyShareThemeImpl themeImpl) {
		super(themeImpl);
	}

	public void onCreate() {
		// The orientation is requested before super.onCreate runs the base setup.
		requestPortraitOrientation();
		super.onCreate();
	}

	protected PlatformPageAdapter newAdapter(ArrayList<Object> dataList) {
		return new PlatformPageAdapterPort(this, dataList);
	}
}
