/*
 * Starts NotificationService the way Android would, with the reminder's title and text as intent
 * extras. It then reads what the shadow NotificationManager holds: the posted title and text, and
 * the tap target. The same start path is used with empty text to show that no notification is
 * posted for it.
 */
package cn.com.ixvozo.shopping.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

import cn.com.ixvozo.shopping.Screens;
import cn.com.ixvozo.shopping.yunxiaotong.rebuild.YXTTabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The reminder: started as Android would, it posts its title and text, and a tap opens the tab screen. */
@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

	/**
	 * Builds and creates the service, calls onStartCommand directly so its return value can be
	 * checked, then runs the looper for 1.5 s so any posting done after the start has happened.
	 */
	private int remind(String title, String text) throws Exception {
		Intent intent = new Intent(context, NotificationService.class).putExtra("remindtitle", title)
				.putExtra("remindcontext", text);
		int restart = Robolectric.buildService(NotificationService.class, intent).create().get().onStartCommand(intent, 0, 1);
		Screens.run(1500);
		return restart;
	}

	@Test
	public void aReminderIsPostedAndItsTapOpensTheTabScreen() throws Exception {
		// Not restarted by the system without the intent that carries the reminder.
		assertEquals(Service.START_NOT_STICKY, remind("家长会", "周五下午三点在礼堂"));
		// The service posts its reminder under id 1000.
		Notification posted = shadowOf(manager).getNotification(1000);
		assertEquals("家长会", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		// The text is shown with a prefix in front of the reminder's own text.
		assertEquals("新提醒：周五下午三点在礼堂", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		// Sending the content PendingIntent stands for the tap; the application's shadow records
		// the activity it starts.
		posted.contentIntent.send();
		Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(YXTTabActivity.class.getName(), opened.getComponent().getClassName());
	}

	@Test
	public void anEmptyReminderPostsNothing() throws Exception {
		// Only the text is empty; the title alone does not lead to a post.
		remind("家长会", "");
		assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
	}
}
