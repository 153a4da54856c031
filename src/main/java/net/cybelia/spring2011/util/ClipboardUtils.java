/*
 * Puts a plain-text clip labelled "text" on the system clipboard, and does nothing when the
 * clipboard service is unavailable.
 */
package net.cybelia.spring2011.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * 剪贴板工具类
 */
public class ClipboardUtils {

	/**
	 * 复制文本到剪贴板
	 */
	public static void copy(Context context, String text) {
		ClipboardManager clipboard = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		if (clipboard != null) {
			clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
		}
	}
}
