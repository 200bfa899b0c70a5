/*
 * Landscape variant of the platform grid page. It requests landscape orientation before the base
 * page builds itself, and it supplies the landscape adapter for the grid data.
 */
package cn.com.ixvozo.shopping.yunxiaotong.onekeyshare.themes.classic.land;

import cn.com.ixvozo.shopping.yunxiaotong.onekeyshare.OnekeyShareThemeImpl;
import cn.com.ixvozo.shopping.yunxiaotong.onekeyshare.themes.classic.PlatformPage;
import cn.com.ixvozo.shopping.yunxiaotong.onekeyshare.themes.classic.PlatformPageAdapter;

import java.util.ArrayList;

/** 横屏下的方格页面 */
public class PlatformPageLand extends PlatformPage {
    public PlatformPageLand(OnekeyShareThemeImpl themeImpl) {
		super(themeImpl);
	}

	public void onCreate() {
		// The orientation is requested before super.onCreate runs the base setup.
		requestLandscapeOrientation();
		super.onCreate();
	}

	protected PlatformPageAdapter newAdapter(ArrayList<Object> dataList) {
		return new PlatformPageAdapterLand(this, dataList);
	}
}
