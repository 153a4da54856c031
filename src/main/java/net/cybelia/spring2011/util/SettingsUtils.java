/*
 * Stores typed settings as string rows of a LitePal table, read through SettingsPreference with a
 * key column and a value column. Every put method formats its value with String.valueOf and goes
 * through putString, which updates the rows of an existing key or else saves a new row. Every get
 * method reads the string through getString and parses it, falling back to the default only when
 * the key is absent.
 */
package net.cybelia.spring2011.util;

import android.content.ContentValues;

import java.util.List;

import net.cybelia.spring2011.litepal.SettingsPreference;

import org.litepal.crud.DataSupport;

/**
 * 设置工具类
 * 
 * 主要负责应用内键值对存储，增删改查
 */
public class SettingsUtils {

    /* ===================== put datas ====================== */
    public static boolean putBoolean(String key, boolean value) {
        // Stored as "true" or "false", which getBoolean reads back.
        return putString(key, String.valueOf(value));
    }

    public static boolean putDouble(String key, double value) {
        return putString(key, String.valueOf(value));
    }

    public static boolean putFloat(String key, float value) {
        return putString(key, String.valueOf(value));
    }

    public static boolean putInt(String key, int value) {
        return putString(key, String.valueOf(value));
    }

    public static boolean putLong(String key, long value) {
        return putString(key, String.valueOf(value));
    }

    public static boolean putString(String key, String value) {
        // A second put for a known key updates rather than adds a row. updateAll changes every row
        // matching the key and returns true if at least one changed.
        if (hasKey(key)) {
            ContentValues values = new ContentValues();
            values.put("value", value);
            return SettingsPreference.updateAll(SettingsPreference.class, values, "key = ?", key) > 0;
        } else {
            SettingsPreference entry = new SettingsPreference(key, value);
            // save reports whether the new row was written.
            return entry.save();
        }
    }

    /* ===================== get datas ====================== */
    public static boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        boolean value = defValue;
        String data = getString(key);
        if (data != null) {
            // parseBoolean yields true only for "true" in any letter case; any other stored text
            // reads as false, not as the default.
            value = Boolean.parseBoolean(data);
        }
        return value;
    }

    public static double getDouble(String key) {
        return getDouble(key, 0);
    }

    public static double getDouble(String key, double defValue) {
        double value = defValue;
        String data = getString(key);
        if (data != null) {
            // A stored value that is not a valid number throws NumberFormatException to the
            // caller; the default covers only a missing key.
            value = Double.parseDouble(data);
        }
        return value;
    }

    public static float getFloat(String key) {
        return getFloat(key, 0);
    }

    public static float getFloat(String key, float defValue) {
        float value = defValue;
        String data = getString(key);
        if (data != null) {
            value = Float.parseFloat(data);
        }
        return value;
    }

    public static int getInt(String key) {
        return getInt(key, 0);
    }

    public static int getInt(String key, int defValue) {
        int value = defValue;
        String data = getString(key);
        if (data != null) {
            // For example a value stored by putDouble, such as "2.5", throws here, since parseInt
            // accepts only whole numbers.
            value = Integer.parseInt(data);
        }
        return value;
    }

    public static long getLong(String key) {
        return getLong(key, 0);
    }

    public static long getLong(String key, long defValue) {
        long value = defValue;
        String data = getString(key);
        if (data != null) {
            value = Long.parseLong(data);
        }
        return value;
    }

    public static String getString(String key) {
        // If several rows share the key, only the first one returned is used. A row whose value is
        // null also yields null, so the typed getters fall back to their defaults.
        List<SettingsPreference> list = DataSupport.where("key = ?",key).find(SettingsPreference.class);
        if (list != null && list.size() > 0) {
            if (list.get(0) != null) {
                return list.get(0).getValue();
            }
        }
        return null;
    }

    /* ===================== remove datas ====================== */
    public static boolean removeKey(String key) {
        // Returns true only when at least one row was deleted, so removing an absent key gives
        // false.
        return DataSupport.deleteAll(SettingsPreference.class, "key = ?", key) > 0;
    }

    /* ===================== find datas ====================== */
    public static boolean hasKey(String key) {
        return DataSupport.isExist(SettingsPreference.class, "key = ?", key);
    }

}
