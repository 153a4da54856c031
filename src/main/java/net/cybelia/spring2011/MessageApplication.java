/*
 * Initializes LitePal for the app and loads a serif typeface from assets into a static field that
 * other classes can share.
 */
package net.cybelia.spring2011;

import android.app.Application;
import android.graphics.Typeface;

import org.litepal.LitePal;

public class MessageApplication extends Application {

	public static Typeface SERIF_TYPEFACE;

	@Override
	public void onCreate() {
		super.onCreate();
		LitePal.initialize(this);
		SERIF_TYPEFACE = Typeface.createFromAsset(getResources().getAssets(),
				"fonts/jingboran.ttf");
	}

}
