/*
 * Lets an implementer re-apply its interface text using a given Context.
 */
package net.cybelia.spring2011.util;

import android.content.Context;

public interface Translate {
	/**
	 * 翻译界面中的文本内容。
	 * 
	 * @param context
	 * 
	 */
	public void translate(Context context);
}
