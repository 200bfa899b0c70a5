package cn.com.ixvozo.shopping;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.ixvozo.library.utils.JSONResultHandler;
import cn.com.ixvozo.shopping.yunxiaotong.net.CloudClientYXT;

import org.junit.Assert;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

/**
 * Drives the app as the host would: runs the main looper (timers included) while the API answers arrive on
 * their own threads.
 */
public final class Screens {

	private Screens() {
	}

	/** Runs the main looper, 100 ms of app time per step, until an activity is started; null when none is. */
	public static Intent awaitStarted(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (started != null) {
				return started;
			}
			Thread.sleep(20);
		}
		return null;
	}

	/** Runs the main looper until the activity shows the text; returns the view showing it, or null. */
	public static TextView awaitText(Activity activity, String text, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			TextView found = findText(activity.getWindow().getDecorView(), text);
			if (found != null) {
				return found;
			}
			Thread.sleep(20);
		}
		return null;
	}

	/** The text that the URL serves, such as a page of the API stand-in. */
	public static String read(String url) throws Exception {
		try (InputStream in = new URL(url).openStream(); Scanner text = new Scanner(in, StandardCharsets.UTF_8.name())) {
			return text.useDelimiter("\\A").next();
		}
	}

	/** Runs the main looper for the given real time, letting answers in flight arrive. */
	public static void run(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
	}

	/**
	 * NATIVE graphics look up their JNI classes on first use, and that must be the test's thread: from an image
	 * loader's thread the lookup fails and aborts the JVM.
	 */
	public static void startNativeGraphics() {
		Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
	}

	/** Runs the main looper until the condition holds; fails after 15 s of real time. */
	public static void await(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			Assert.assertTrue("timed out", System.currentTimeMillis() < end);
			run(100);
		}
	}

	/** The API's answer to this request (its Content), or null when it refuses; fails when none comes in 15 s. */
	public static String api(String url, String arg) {
		final String[] answer = new String[2];
		CloudClientYXT.doHttpRequest(RuntimeEnvironment.getApplication(), url, arg, null, new JSONResultHandler() {
			@Override
			public void onSuccess(String response) {
				answer[0] = response;
			}

			@Override
			public void onError(String message) {
				answer[1] = message;
			}
		});
		try {
			await(() -> answer[0] != null || answer[1] != null);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		return answer[0];
	}

	/** Clicks the clickable view showing this text. */
	public static void click(Activity screen, String text) {
		View view = findClickable(screen.getWindow().getDecorView(), text);
		Assert.assertNotNull(text, view);
		view.performClick();
	}

	private static View findClickable(View view, String text) {
		if (view instanceof TextView && view.isClickable() && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = findClickable(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static TextView findText(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return (TextView) view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				TextView found = findText(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
