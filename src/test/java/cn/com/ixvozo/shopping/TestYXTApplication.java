package cn.com.ixvozo.shopping;

import com.android.volley.RequestQueue;

import cn.com.ixvozo.library.utils.VolleySingleton;

import org.robolectric.TestLifecycleApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * The app with a fresh Volley queue for each test. Robolectric drops the main looper's pending messages after a
 * test; a response that was still waiting there never finishes its request, and Volley then holds every later
 * request for the same URL behind it.
 */
public class TestYXTApplication extends YXTApplication implements TestLifecycleApplication {

	@Override
	public void beforeTest(Method method) {
		try {
			Field singleton = VolleySingleton.class.getDeclaredField("volleySingleton");
			singleton.setAccessible(true);
			Object previous = singleton.get(null);
			if (previous != null) {
				Field queue = VolleySingleton.class.getDeclaredField("requestQueue");
				queue.setAccessible(true);
				((RequestQueue) queue.get(previous)).stop();
				singleton.set(null, null);
			}
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	@Override
	public void prepareTest(Object test) {
	}

	@Override
	public void afterTest(Method method) {
	}
}
