package net.cybelia.spring2011.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.util.Log;

import androidx.core.content.ContextCompat;

/**
 * 快捷方式工具类
 * 
 * 主要负责桌面快捷方式添加功能
 */
public class ShortcutUtils {

    private static final String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";
    /**
     * Extra read by the launcher; false asks it not to add a second copy of an existing shortcut.
     */
    private static final String EXTRA_DUPLICATE = "duplicate";

    /**
     * Logging is off, so log() normally does nothing.
     */
    private static boolean LOG = false;

    private static String TAG = "ShortcutUtils";

    /**
     * Add Shortcut to LAUNCHER
     * 
     * Need <uses-permission android:name =
     * "com.android.launcher.permission.INSTALL_SHORTCUT"/>
     * 
     * @param activity Activity
     * @param name String resources id
     * @param icon Drawable resources id
     */
    public static void addShortcut(Activity activity, int name, int icon) {
        // The drawable is drawn into a bitmap, as a vector or adaptive icon does not decode as one.
        Drawable drawable = ContextCompat.getDrawable(activity, icon);
        Bitmap bmp = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, bmp.getWidth(), bmp.getHeight());
        drawable.draw(new Canvas(bmp));
        String title = activity.getResources().getString(name);
        addShortcut(activity, title, bmp);
    }

    /**
     * Add Shortcut to LAUNCHER
     * 
     * Need <uses-permission android:name =
     * "com.android.launcher.permission.INSTALL_SHORTCUT"/>
     * 
     * use default intent launch app.
     * 
     * <pre>
     * Intent intent = new Intent(&quot;android.intent.action.MAIN&quot;);
     * intent.setClassName(activity, activity.getClass().getName());
     * intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
     * intent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
     * intent.addCategory(Intent.CATEGORY_LAUNCHER);
     * </pre>
     * 
     * @param activity Activity
     * @param name shortcut name
     * @param iconBitmap shortcut icon
     */
    public static void addShortcut(Activity activity, String name, Bitmap iconBitmap) {
        Intent addIntent = new Intent(Intent.ACTION_MAIN);
        addIntent.setClassName(activity, activity.getClass().getName());
        addIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        addIntent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
        addIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        addShortcut(activity, name, iconBitmap, addIntent);
    }

    /**
     * Add Shortcut to LAUNCHER
     * 
     * Need <uses-permission android:name =
     * "com.android.launcher.permission.INSTALL_SHORTCUT"/>
     * 
     * @param context Context
     * @param name shortcut name
     * @param iconBitmap shortcut icon
     * @param addIntent shortcut intent
     */
    public static void addShortcut(Context context, String name, Bitmap iconBitmap, Intent addIntent) {
        addShortcut(context, name, iconBitmap, addIntent, null);
    }

    /**
     * use pinned shortcuts
     * 
     * @param addIntent The Intent to be launched when the shortcut is
     *        tapped by the user. This Intent should have an action so that
     *        activities respond to it.
     * @param pendingIntent The IntentSender that's invoked when the shortcut
     *        is successfully created, or {@code null} if no callback is needed.
     */
    public static void addShortcut(Context context, String name, Bitmap iconBitmap, Intent addIntent, IntentSender pendingIntent) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            Intent addShortcutIntent = new Intent(ACTION_INSTALL_SHORTCUT);
            addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
            addShortcutIntent.putExtra(EXTRA_DUPLICATE, false);
            addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, iconBitmap);
            addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, addIntent);
            context.sendBroadcast(addShortcutIntent);
        } else {
            ShortcutManager shortcutManager = (ShortcutManager) context.getSystemService(Context.SHORTCUT_SERVICE);
            if (shortcutManager == null) {
                log("Create shortcut failed,ShortcutManager is null!");
                return;
            }
            // Overwrites the caller's action, including the ACTION_MAIN set by the Activity
            // overload. ShortcutInfo rejects an intent without an action.
            addIntent.setAction(Intent.ACTION_VIEW);
            ShortcutInfo shortcut = new ShortcutInfo.Builder(context, name).setShortLabel(name).setIcon(Icon.createWithBitmap(iconBitmap))
                    // !!! intent's action must be set
                    // when setting
                    // shortcut
                    .setIntent(addIntent).setLongLabel(name).build();
            // The launcher may show a confirmation or refuse; pendingIntent fires only if the pin
            // succeeds.
            shortcutManager.requestPinShortcut(shortcut, pendingIntent);
        }
    }

    private static void log(String msg) {
        if (LOG) {
            Log.i(TAG, msg);
        }
    }

}
