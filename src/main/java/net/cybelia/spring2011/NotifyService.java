/*
 * An IntentService that, each time it is started, schedules one RTC_WAKEUP alarm at 08:00 on every
 * festival from CategoryUtils.getFestivals whose date this year is still ahead. Each alarm fires a
 * broadcast with action MessageReceiver.ACTION_NOTIFICATION, carrying title and message extras.
 * The festival's column id serves as the PendingIntent request code, so running the service again
 * replaces each festival's alarm instead of adding a second one.
 */
package net.cybelia.spring2011;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;
import android.text.format.DateFormat;

import java.util.Calendar;
import java.util.List;

import net.cybelia.spring2011.util.CategoryUtils;
import net.cybelia.spring2011.util.FestivalUtils;

public class NotifyService extends IntentService {

	private AlarmManager mAlarmManager;

	public NotifyService() {
		super("NotifyService");
	}

	public static void open(Context context) {
		context.startService(new Intent(context, NotifyService.class));
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Compares the calendars as yyyy-MM-dd strings, so the time of day is ignored; 01:00 and 23:00
	 * on the same date give true.
	 */
	public boolean isToday(Calendar selected, Calendar today) {
		String selectedStr = DateFormat.format("yyyy-MM-dd", selected).toString();
		String todayStr = DateFormat.format("yyyy-MM-dd", today).toString();

		return selectedStr.equals(todayStr);
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		// Calendar.getInstance uses the device's default time zone, so 08:00 is local time.
		mAlarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		long now = System.currentTimeMillis();

		Calendar cur = Calendar.getInstance();
		cur.setTimeInMillis(now);
		int year = cur.get(Calendar.YEAR);
		List<CategoryUtils.Category> allFestivals = CategoryUtils.getFestivals(getBaseContext());
		if (allFestivals != null && allFestivals.size() > 0) {

			for (CategoryUtils.Category data : allFestivals) {
				if (data != null) {
					FestivalUtils.Solar solar = data.getSolar(year, year);
					String id = String.valueOf(data.getColumnId());
					String name = data.getName();
					if (solar != null) {
						// Remind at 8:00 on the festival day
						Calendar cal = Calendar.getInstance();
						// Calendar months are zero-based, so the one-based solarMonth is reduced
						// by one.
						cal.set(solar.solarYear, solar.solarMonth - 1, solar.solarDay, 8, 0, 0);
						long base = cal.getTimeInMillis();
						// Festivals whose 08:00 has already passed get no alarm, including later
						// in the day of the festival itself.
						if (now < base) {
							int reqCode = 0;
							// The id comes from an int, so only a negative id fails the digit
							// check and falls back to request code 0.
							if (TextUtils.isDigitsOnly(id)) {
								reqCode = Integer.parseInt(id);
							}
							Intent notificationIntent = new Intent(MessageReceiver.ACTION_NOTIFICATION);
							// explicit, so the alarm reaches the manifest receiver on Android 8+
							notificationIntent.setPackage(getPackageName());
							String title = getString(R.string.app_name);
							String message = getString(R.string.notification_message_label, name);
							notificationIntent.putExtra("title", title);
							notificationIntent.putExtra("message", message);
							// FLAG_UPDATE_CURRENT puts the new extras into any matching
							// PendingIntent, and cancel followed by set replaces an earlier alarm
							// for the same request code.
							PendingIntent sender = PendingIntent.getBroadcast(this, reqCode, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
							mAlarmManager.cancel(sender);
							mAlarmManager.set(AlarmManager.RTC_WAKEUP, base, sender);
						}
					}
				}
			}
		}
	}
}
