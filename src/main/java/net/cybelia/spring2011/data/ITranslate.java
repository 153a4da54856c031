/*
 * Contract for objects that rewrite their own text with the help of an Android Context.
 */
package net.cybelia.spring2011.data;

import android.content.Context;

public interface ITranslate {

	void translate(Context context);
}
