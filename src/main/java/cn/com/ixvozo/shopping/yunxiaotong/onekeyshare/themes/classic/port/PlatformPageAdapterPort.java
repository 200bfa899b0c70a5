/*
 * Portrait grid adapter for the share platform page; it adds nothing to PlatformPageAdapter and
 * passes the page and its cells straight to the superclass constructor.
 */
package cn.com.ixvozo.shopping.yunxiaotong.onekeyshare.themes.classic.port;

import cn.com.ixvozo.shopping.yunxiaotong.onekeyshare.themes.classic.PlatformPage;
import cn.com.ixvozo.shopping.yunxiaotong.onekeyshare.themes.classic.PlatformPageAdapter;

import java.util.ArrayList;

/** 竖屏下的方格适配器 */
public class PlatformPageAdapterPort extends PlatformPageAdapter {
	public PlatformPageAdapterPort(PlatformPage page, ArrayList<Object> cells) {
		super(page, cells);
	}
}
