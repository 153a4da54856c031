package net.cybelia.spring2011;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import net.cybelia.spring2011.util.BadgeUtil;

public class MessageReceiver extends BroadcastReceiver {

	public static final String ACTION_NOTIFICATION = "net.cybelia.spring2011.action.NOTIFICATION";

	private void startRemindService(Context context) {
		Intent intent = new Intent(context, RemindService.class);
		context.startService(intent);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (ACTION_NOTIFICATION.equals(intent.getAction())) {
			String title = intent.getStringExtra("title");
			String message = intent.getStringExtra("message");

			NotificationManager manager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification notification = new Notification(R.drawable.ic_launcher, title,
					System.currentTimeMillis());
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			notification.defaults = Notification.DEFAULT_ALL;
			Intent notificationIntent = new Intent(context, AdsActivity.class);
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			PendingIntent contentIntent = PendingIntent.getActivity(context,
					R.string.app_name, notificationIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			notification.setLatestEventInfo(context, title, message, contentIntent);
			manager.notify(R.string.app_name, notification);
			
			BadgeUtil.setBadgeCount(context, 1);
		} else {
			startRemindService(context);
		}
	}
}
