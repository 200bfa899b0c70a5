package cn.com.ixvozo.shopping;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import cn.com.ixvozo.library.utils.ACache;

/**
 * 应用入口：创建全局缓存 ACACHE，并提供主线程的 Handler。
 */
public class YXTApplication extends Application {

	/** 全局缓存，启动页把广告数据放在这里 */
	public static ACache ACACHE;

	private static final Handler HANDLER = new Handler(Looper.getMainLooper());

	@Override
	public void onCreate() {
		super.onCreate();
		ACACHE = ACache.get(this);
	}

	/** 主线程的 Handler */
	public static Handler getHandler() {
		return HANDLER;
	}
}
