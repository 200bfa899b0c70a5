/*
 * Loads remote pictures through a shared memory cache, a disk directory and a three-thread pool.
 * loadBitmap answers from memory at once. Otherwise it hands the work to the pool, where load
 * reads the cached file or downloads it first, then decodes it. The result goes back to the
 * callback on the main thread. The cache, pool and handler are static, so every instance shares
 * them, and only the disk directory differs per instance.
 */
package cn.com.ixvozo.shopping.yunxiaotong.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 异步加载网络图片：在后台线程下载到本地目录（已下载过的直接读文件），解码后在主线程回调。
 * 解码后的图片按 URL 放在内存缓存里，再次加载同一 URL 时直接回调。
 */
public class AsyncLoaderImage {

	/** 图片加载完成（失败时 imageBitmap 为 null），imageLocalPath 是本地文件路径 */
	public interface ImageCallback {
		void imageLoaded(Bitmap imageBitmap, String imageLocalPath);
	}

	/**
	 * The cache is sized by bytes, up to one eighth of the maximum heap, and sizeOf counts each
	 * bitmap's bytes; for example, a 256 MB heap allows 32 MB of bitmaps.
	 */
	private static final LruCache<String, Bitmap> MEMORY = new LruCache<String, Bitmap>(
			(int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	private static final ExecutorService POOL = Executors.newFixedThreadPool(3);
	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	private final File dir;

	/** 图片存到外部存储的 Yxt/image 目录 */
	public AsyncLoaderImage() {
		dir = new File(Environment.getExternalStorageDirectory(), "Yxt/image");
	}

	/** 图片存到 dirPath（不带首尾的 "/"，如 "sdcard/Yxt/chatRecord/abc"） */
	public AsyncLoaderImage(String dirPath) {
		// The path is given without its leading "/", which is added here.
		dir = new File("/" + dirPath);
	}

	public void loadBitmap(final String imageUrl, final ImageCallback callback) {
		// Each URL maps to its own file, named by MD5Util.MD5 of the URL, inside dir.
		final File file = new File(dir, MD5Util.MD5(imageUrl));
		Bitmap cached = MEMORY.get(imageUrl);
		// A memory hit calls back at once, on the caller's thread.
		if (cached != null) {
			callback.imageLoaded(cached, file.getPath());
			return;
		}
		POOL.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = load(imageUrl, file);
				if (bitmap != null) {
					// Only successful decodes are cached, so a failed URL is tried again on the
					// next call.
					MEMORY.put(imageUrl, bitmap);
				}
				MAIN.post(new Runnable() {
					@Override
					public void run() {
						callback.imageLoaded(bitmap, file.getPath());
					}
				});
			}
		});
	}

	private static Bitmap load(String imageUrl, File file) {
		// An existing file skips the download; a failed download returns null.
		if (!file.exists() && !download(imageUrl, file)) {
			return null;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
		if (bitmap == null) {
			// An undecodable file is deleted so that the next load downloads it again.
			file.delete();
		}
		return bitmap;
	}

	private static boolean download(String imageUrl, File file) {
		// Bytes go to a ".tmp" file that is renamed only when complete, so a partly written file
		// is never read as a picture.
		File tmp = new File(file.getPath() + ".tmp");
		HttpURLConnection conn = null;
		try {
			file.getParentFile().mkdirs();
			conn = (HttpURLConnection) new URL(imageUrl).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(tmp);
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
			} finally {
				out.close();
				in.close();
			}
			return tmp.renameTo(file);
		} catch (IOException e) {
			e.printStackTrace();
			// Removes the partial temp file after a network or write failure.
			tmp.delete();
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
