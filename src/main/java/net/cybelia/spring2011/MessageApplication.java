package net.cybelia.spring2011;

import android.app.Application;
import android.graphics.Typeface;

public class MessageApplication extends Application {

	public static Typeface SERIf_TYPEFACE;

	@Override
	public void onCreate() {
		super.onCreate();
		SERIf_TYPEFACE = Typeface.createFromAsset(getResources().getAssets(),
				"fonts/jingboran.ttf");
	}

}
