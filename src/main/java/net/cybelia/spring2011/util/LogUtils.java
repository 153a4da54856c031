/*
 * Writes info-level log lines only while DEBUG is true, and a null msg is logged as the text
 * "null".
 */
package net.cybelia.spring2011.util;

import android.util.Log;

/**
 * 日志工具类
 */
public class LogUtils {

	/**
	 * 是否输出日志
	 */
	private static final boolean DEBUG = true;

	public static void i(String tag, String msg) {
		if (DEBUG) {
			Log.i(tag, String.valueOf(msg));
		}
	}
}
