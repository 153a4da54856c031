/*
 * Tracks which column ids carry a "new" badge and which are marked force, using static tables
 * filled once when the class loads. getDisplayNew lets a stored setting under
 * "<columnId>_new_<versionCode>" override the table. For example, column 2000 with version code 15
 * uses the key "2000_new_15", so a new version code starts again from the table value.
 */
package net.cybelia.spring2011.util;

import android.content.Context;

import java.util.HashMap;

public class HotUtils {

    public static HashMap<Integer, Boolean> mHashMapOfNew = new HashMap<>();
    public static HashMap<Integer, Boolean> mHashMapOfForce = new HashMap<>();
    public static boolean DISPLAY_FORCE_RATING = false;
    public static final String KEY_FORCE_LIKE_APP = "key_force_like_app";

    static {
        mHashMapOfNew.put(CategoryUtils.Category.COLUMN_ID_RECOMMEND, true);// 推荐设为New

        mHashMapOfForce.put(CategoryUtils.Category.COLUMN_ID_LOVE, true);
        mHashMapOfForce.put(CategoryUtils.Category.COLUMN_ID_BIRTHDAY, true);
        mHashMapOfForce.put(CategoryUtils.Category.COLUMN_ID_MORNING, true);
        mHashMapOfForce.put(CategoryUtils.Category.COLUMN_ID_NIGHT, true);
        mHashMapOfForce.put(CategoryUtils.Category.COLUMN_ID_WEEKEND, true);
        mHashMapOfForce.put(CategoryUtils.Category.COLUMN_ID_JOKES, true);
        mHashMapOfForce.put(CategoryUtils.Category.COLUMN_ID_INTERESTING_IMAGE, true);
    }

    /**
     * Ids missing from the table count as false.
     */
    public static boolean getNew(Integer columnId) {
        if (mHashMapOfNew.containsKey(columnId)) {
            return mHashMapOfNew.get(columnId);
        }
        return false;
    }

    public static boolean getDisplayNew(Context context, Integer columnId) {
        int code = NormalUtils.getAppVersionCode(context);
        String key = columnId + "_new_" + code;
        if (SettingsUtils.hasKey(key)) {
            return SettingsUtils.getBoolean(key);
        } else {
            return getNew(columnId);
        }
    }

    /**
     * Writes only for ids marked new in the table; for any other id nothing is stored and false is
     * returned.
     */
    public static boolean setDisplayNew(Context context, Integer columnId, boolean enable) {
        int code = NormalUtils.getAppVersionCode(context);
        String key = columnId + "_new_" + code;
        if (getNew(columnId))  {
            return SettingsUtils.putBoolean(key, enable);
        }
        return false;
    }

    public static boolean getForce(Integer columnId) {
        if (mHashMapOfForce.containsKey(columnId)) {
            return mHashMapOfForce.get(columnId);
        }
        return false;
    }

    public static boolean setForceLikeApp(boolean force) {
        return SettingsUtils.putBoolean(KEY_FORCE_LIKE_APP, force);
    }

    public static boolean getForceLikeApp() {
        // Defaults to true until setForceLikeApp stores a value.
        return SettingsUtils.getBoolean(KEY_FORCE_LIKE_APP, true);
    }
}
