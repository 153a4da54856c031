/*
 * Builds the alarm reminder Notification from the title, message and large icon held by
 * AbstractNotification. Tapping it opens LoadingActivity. On Android O and later it is posted on
 * the "remind_message" channel, which is registered through the inherited notification manager on
 * every build.
 */
package net.cybelia.spring2011.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import net.cybelia.spring2011.R;
import net.cybelia.spring2011.activity.LoadingActivity;

public class AlarmNotification extends AbstractNotification {
    public AlarmNotification(Context context, String title, String message, int largeIcon) {
        super(context, title, message, largeIcon);
    }

    @Override
    public Notification getNotification() {
        String title = getTitle();
        String message = getMessage();
        int largeIcon = getLargeIcon();
        // A large icon id of 0 means none was given, so the launcher icon is used instead, since
        // decodeResource needs a real drawable id.
        if (largeIcon == 0) {
            largeIcon = R.mipmap.ic_launcher;
        }

        Bitmap bitmap = BitmapFactory.decodeResource(getContext().getResources(), largeIcon);

        // 点击该条通知后，跳转至LoadingActivity
        Intent intent = new Intent(context, LoadingActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 2000 with FLAG_UPDATE_CURRENT makes every alarm notification share one
        // PendingIntent, whose intent is refreshed on each build rather than a new one being
        // created.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 2000, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification.Builder builder = new Notification.Builder(getContext())
                .setContentTitle(title)
                .setContentText(message)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(bitmap)
                .setWhen(System.currentTimeMillis())
                .setContentIntent(pendingIntent);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelName = context.getString(R.string.remind_message);
            String channelId = "remind_message";
            builder.setChannelId(channelId);
            // Registering a channel whose id already exists leaves any settings the user changed
            // in place, so doing it on every build does not reset them.
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.enableLights(true);
            notificationChannel.setShowBadge(true);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        Notification notification = builder.build();
        // Plain assignment replaces any flags the builder set, leaving only auto-cancel so the
        // notification is removed once tapped; DEFAULT_ALL below turns on the default sound,
        // vibration and lights.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.defaults = Notification.DEFAULT_ALL;
        return notification;
    }

}
