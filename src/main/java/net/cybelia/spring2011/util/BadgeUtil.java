/*
 * Sets the launcher icon badge by broadcasting the count together with the app's launcher
 * component.
 */
package net.cybelia.spring2011.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * 应用图标角标
 * 
 * 通过桌面的角标广播（三星、LG等桌面支持的BADGE_COUNT_UPDATE）设置角标数。
 */
public class BadgeUtil {

	private static final String ACTION_BADGE_COUNT_UPDATE = "android.intent.action.BADGE_COUNT_UPDATE";

	/**
	 * 设置应用图标的角标数，0为清除。
	 */
	public static void setBadgeCount(Context context, int count) {
		Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		ComponentName launcher = launchIntent != null ? launchIntent.getComponent() : null;
		// Without a launch activity there is no component to name, so nothing is sent.
		if (launcher == null) {
			return;
		}
		Intent intent = new Intent(ACTION_BADGE_COUNT_UPDATE);
		// Negative counts are clamped to 0, so -3 clears the badge just as 0 does.
		intent.putExtra("badge_count", Math.max(count, 0));
		intent.putExtra("badge_count_package_name", launcher.getPackageName());
		intent.putExtra("badge_count_class_name", launcher.getClassName());
		// A launcher that does not listen for this broadcast ignores it, and no error comes back
		// to the caller.
		context.sendBroadcast(intent);
	}
}
