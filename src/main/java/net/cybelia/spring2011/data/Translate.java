package net.cybelia.spring2011.data;

import android.content.Context;

public interface Translate {
	/**
	 * translate content target language
	 * @param context
	 */
	public void translate (Context context);
}
