/*
 * Landscape grid adapter for the share platform page; it adds nothing to PlatformPageAdapter and
 * passes the page and its cells straight to the superclass constructor.
 */
package cn.com.ixvozo.shopping.yunxiaotong.onekeyshare.themes.classic.land;

import cn.com.ixvozo.shopping.yunxiaotong.onekeyshare.themes.classic.PlatformPage;
import cn.com.ixvozo.shopping.yunxiaotong.onekeyshare.themes.classic.PlatformPageAdapter;

import java.util.ArrayList;

/** 横屏下的方格适配器 */
public class PlatformPageAdapterLand extends PlatformPageAdapter {
	public PlatformPageAdapterLand(PlatformPage page, ArrayList<Object> cells) {
		super(page, cells);
	}
}
