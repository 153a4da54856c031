/*
 * Handles broadcasts. The notification action posts a notification from the intent's title and
 * message extras and sets the launcher badge; any other action, including none, starts
 * NotifyService.
 */
package net.cybelia.spring2011;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import net.cybelia.spring2011.notification.AlarmNotification;
import net.cybelia.spring2011.util.BadgeUtil;

public class MessageReceiver extends BroadcastReceiver {

	public static final String ACTION_NOTIFICATION = "net.cybelia.spring2011.action.NOTIFICATION";

	private void startRemindService(Context context) {
		Intent intent = new Intent(context, NotifyService.class);
		context.startService(intent);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (ACTION_NOTIFICATION.equals(intent.getAction())) {
			String title = intent.getStringExtra("title");
			String message = intent.getStringExtra("message");

			// a large icon of 0 gives the launcher icon; a tap opens activity.LoadingActivity
			new AlarmNotification(context, title, message, 0).show();
			// The badge is set to 1 rather than incremented, so several notifications still show
			// 1; MainActivity clears it when it is created.
			BadgeUtil.setBadgeCount(context, 1);
		} else {
			startRemindService(context);
		}
	}
}
