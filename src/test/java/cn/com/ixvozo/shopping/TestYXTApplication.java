package cn.com.ixvozo.shopping;

import android.media.RingtoneManager;
import android.net.Uri;

import com.android.volley.RequestQueue;

import cn.com.ixvozo.library.utils.VolleySingleton;
import cn.com.ixvozo.shopping.yunxiaotong.nim.WYYXLoginManager;

import org.robolectric.TestLifecycleApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * The app, started afresh for each test as far as its process-wide singletons go. Robolectric runs a class's tests in
 * one process but drops the main looper's pending messages after each: a Volley response still waiting there never
 * finishes its request, and Volley then holds every later request for the same URL behind it; and the IM login
 * manager would keep an earlier test's tab screen. Like a device, it has a notification sound.
 */
public class TestYXTApplication extends YXTApplication implements TestLifecycleApplication {

	@Override
	public void beforeTest(Method method) {
		try {
			VolleySingleton volley = (VolleySingleton) forget(VolleySingleton.class, "volleySingleton");
			if (volley != null) {
				Field queue = VolleySingleton.class.getDeclaredField("requestQueue");
				queue.setAccessible(true);
				((RequestQueue) queue.get(volley)).stop();
			}
			forget(WYYXLoginManager.class, "loginManager");
			// a device has a default notification sound, which the app plays for a returning user's messages
			Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(this, sound), new ShadowMediaPlayer.MediaInfo(500, 0));
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Sets the static field to null; returns what it held. */
	private static Object forget(Class<?> single, String name) throws ReflectiveOperationException {
		Field field = single.getDeclaredField(name);
		field.setAccessible(true);
		Object held = field.get(null);
		field.set(null, null);
		return held;
	}

	@Override
	public void prepareTest(Object test) {
	}

	@Override
	public void afterTest(Method method) {
	}
}
