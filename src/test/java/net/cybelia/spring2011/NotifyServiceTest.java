/*
 * Robolectric tests of the festival reminder flow. The @Before step sets the clock, lets
 * NotifyService.open start the service, runs the recorded start intent through the IntentService
 * by hand, and then captures the alarm manager's shadow. One test compares the complete set of
 * scheduled alarms with an expected map. The other fires the earliest alarm and follows it through
 * the receiver, the posted notification and a badge broadcast, and then checks that a boot
 * broadcast starts the service again.
 */
package net.cybelia.spring2011;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;

import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.cybelia.spring2011.activity.LoadingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/** The service's System.currentTimeMillis() is made to follow SystemClock by instrumenting it. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "net.cybelia.spring2011.NotifyService")
public class NotifyServiceTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private ShadowAlarmManager alarms;

	@Before
	public void runServiceOnMidAutumn2024() {
		// 09:00 on the Mid-Autumn day 2024-09-17: today's 08:00 reminder is already past
		SystemClock.setCurrentTimeMillis(at(2024, 9, 17, 9));
		// open only requests a start. The shadow records the intent instead of running it, so the
		// intent is fetched and handled explicitly below.
		NotifyService.open(app);
		Intent started = shadowOf(app).getNextStartedService();
		Robolectric.buildIntentService(NotifyService.class, started).create().handleIntent();
		// The shadow is taken after handleIntent so it already holds the alarms the service set.
		alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	private static long at(int year, int month, int day, int hour) {
		Calendar c = Calendar.getInstance();
		// clear() zeroes every field, so minutes, seconds and milliseconds are 0. The month is
		// 1-based in the arguments but 0-based in Calendar, hence month - 1.
		c.clear();
		c.set(year, month - 1, day, hour, 0);
		return c.getTimeInMillis();
	}

	@Test
	public void oneAlarmAtEightOnEachFestivalAhead() {
		// TreeMap orders entries by trigger time, so the comparison ignores the order in which
		// alarms were set. Comparing whole maps fails on any extra, missing or misnamed alarm.
		Map<Long, String> expected = new TreeMap<>();
		expected.put(at(2024, 10, 1, 8), "国庆节");
		expected.put(at(2024, 10, 11, 8), "重阳节");
		expected.put(at(2024, 10, 31, 8), "万圣节");
		expected.put(at(2024, 11, 7, 8), "立冬");
		expected.put(at(2024, 11, 11, 8), "光棍节");
		expected.put(at(2024, 11, 28, 8), "感恩节");
		expected.put(at(2024, 12, 21, 8), "冬至");
		expected.put(at(2024, 12, 24, 8), "平安夜");
		expected.put(at(2024, 12, 25, 8), "圣诞节");
		Map<Long, String> actual = new TreeMap<>();
		for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			// Every alarm must use wall-clock time and wake the device.
			assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
			Intent intent = shadowOf(alarm.operation).getSavedIntent();
			assertEquals("节日短信", intent.getStringExtra("title"));
			// the Calendar keeps the current milliseconds: compare to the second
			actual.put(alarm.getTriggerAtMs() / 1000 * 1000, intent.getStringExtra("message"));
		}
		for (Map.Entry<Long, String> e : expected.entrySet()) {
			// The festival names are expanded into the full message text the service puts in each
			// alarm intent.
			e.setValue("今天是" + e.getValue() + "，快给亲友送上祝福吧！");
		}
		assertEquals(expected, actual);
	}

	@Test
	public void alarmPostsTheReminderAndBootRestartsTheService() {
		// The earliest alarm is the 国庆节 one, per the expected map.
		ScheduledAlarm nationalDay = alarms.peekNextScheduledAlarm();
		Intent alarmIntent = shadowOf(nationalDay.operation).getSavedIntent();
		// explicit to this app, as a manifest receiver needs from Android 8 on
		assertEquals(app.getPackageName(), alarmIntent.getPackage());
		// The explicit intent must resolve to exactly one receiver, MessageReceiver.
		List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(alarmIntent, 0);
		assertEquals(1, receivers.size());
		assertEquals(MessageReceiver.class.getName(), receivers.get(0).activityInfo.name);

		alarms.fireAlarm(nationalDay);
		// Idling the main looper lets the receiver run and post the notification.
		shadowOf(Looper.getMainLooper()).idle();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is looked up by id 1000.
		Notification n = shadowOf(nm).getNotification(1000);
		assertNotNull(n);
		assertEquals("节日短信", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("今天是国庆节，快给亲友送上祝福吧！", n.extras.getString(Notification.EXTRA_TEXT));
		// The notification's channel must exist, as Android 8 and later require for a notification
		// to show.
		assertNotNull(nm.getNotificationChannel(n.getChannelId()));
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertTrue(shadowOf(n.contentIntent).isActivityIntent());
		assertEquals(LoadingActivity.class.getName(), tap.getComponent().getClassName());
		// The newest broadcast must be the badge update, carrying a count of 1 for the single
		// notification.
		Intent badge = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
		assertEquals("android.intent.action.BADGE_COUNT_UPDATE", badge.getAction());
		assertEquals(1, badge.getIntExtra("badge_count", 0));

		// A boot-completed broadcast must lead to NotifyService being started again.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(NotifyService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}
}
