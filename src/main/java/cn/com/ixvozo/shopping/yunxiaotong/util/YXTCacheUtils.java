/*
 * Measures and deletes cached files by category. files walks three roots recursively and skips
 * every directory named ACache at any depth. typeOf gives each file one of five categories by its
 * extension. getCacheSizeData sums file lengths per category, and deleteCache removes one category
 * on a background thread. Only files are deleted, so the directory tree stays in place.
 */
package cn.com.ixvozo.shopping.yunxiaotong.util;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import cn.com.ixvozo.shopping.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * 云校通的缓存：应用在外部存储上的两个目录（cn.com.ixvozo.shopping、Yxt）和内部缓存目录里的文件，
 * 按扩展名分成图片、语音、视频、文件、其他五类；没有已知扩展名、放在 image 目录里的算图片（图片缓存按网址的 MD5 命名）。
 * 内部缓存目录里的 ACache 存的是登录用户和设置，不算缓存。
 */
public class YXTCacheUtils {

	public enum CacheType {
		TYPE_IMAGE, TYPE_AUDIO, TYPE_VIDEO, TYPE_FILE, TYPE_OTHER
	}

	/** 一类缓存删完后在主线程回调 */
	public interface CacheCallBack {
		void cacheDeleted();
	}

	private static final List<String> IMAGE = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp");
	private static final List<String> AUDIO = Arrays.asList("amr", "mp3", "aac", "wav", "m4a", "ogg");
	private static final List<String> VIDEO = Arrays.asList("mp4", "3gp", "avi", "mov", "mkv", "flv");
	private static final List<String> FILE = Arrays.asList("doc", "docx", "xls", "xlsx", "ppt", "pptx", "pdf",
			"txt", "zip", "rar", "apk");

	/** 构造时可能还没有 attach（页面在字段里创建它），所以只在删除时才用 context */
	private final Context context;

	public YXTCacheUtils(Context context) {
		this.context = context;
	}

	/** 在后台线程删除一类缓存，删完后在主线程回调 */
	public void deleteCache(final CacheType type, final CacheCallBack callBack) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The file list is built on the worker thread. A file that fails to delete is left
				// as it is, and the callback still runs.
				for (File file : files(context)) {
					if (typeOf(file) == type) {
						file.delete();
					}
				}
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						callBack.cacheDeleted();
					}
				});
			}
		}).start();
	}

	/** 各类缓存的大小（字节，Long），键是各类的名称（R.string.image 等），另有总计（R.string.total_cache） */
	public static HashMap<String, Object> getCacheSizeData(Context context) {
		long[] sizes = new long[CacheType.values().length];
		for (File file : files(context)) {
			sizes[typeOf(file).ordinal()] += file.length();
		}
		// Sizes are indexed by enum ordinal, so this array must list the labels in the enum's
		// order, with one label per constant.
		int[] names = { R.string.image, R.string.audio, R.string.video, R.string.file, R.string.other };
		HashMap<String, Object> map = new HashMap<String, Object>();
		long total = 0;
		for (int i = 0; i < sizes.length; i++) {
			map.put(context.getString(names[i]), sizes[i]);
			total += sizes[i];
		}
		// The total sits under its own label next to the five categories, also as a Long in bytes.
		map.put(context.getString(R.string.total_cache), total);
		return map;
	}

	private static CacheType typeOf(File file) {
		String name = file.getName().toLowerCase(Locale.US);
		// The extension is whatever follows the last dot, lowercased: "Photo.JPG" gives "jpg",
		// while "abc" and "abc." give an empty one.
		String extension = name.lastIndexOf('.') < 0 ? "" : name.substring(name.lastIndexOf('.') + 1);
		// && binds tighter than ||, so a known image extension counts as image anywhere, while an
		// empty extension counts as image only inside a directory named image.
		if (IMAGE.contains(extension) || extension.isEmpty() && "image".equals(file.getParentFile().getName())) {
			return CacheType.TYPE_IMAGE;
		} else if (AUDIO.contains(extension)) {
			return CacheType.TYPE_AUDIO;
		} else if (VIDEO.contains(extension)) {
			return CacheType.TYPE_VIDEO;
		} else if (FILE.contains(extension)) {
			return CacheType.TYPE_FILE;
		}
		return CacheType.TYPE_OTHER;
	}

	/** 缓存目录下的所有文件，不含 ACache 目录 */
	private static List<File> files(Context context) {
		File external = Environment.getExternalStorageDirectory();
		List<File> files = new ArrayList<File>();
		collect(new File(external, "cn.com.ixvozo.shopping"), files);
		collect(new File(external, "Yxt"), files);
		collect(context.getCacheDir(), files);
		return files;
	}

	private static void collect(File dir, List<File> files) {
		File[] children = dir.listFiles();
		// listFiles returns null for a missing or unreadable directory, which is then skipped
		// without error.
		if (children == null) {
			return;
		}
		for (File child : children) {
			if (child.isDirectory() && !child.getName().equals("ACache")) {
				collect(child, files);
			} else if (child.isFile()) {
				files.add(child);
			}
		}
	}
}
