// Stand-in for the Umeng analytics SDK (com.umeng): events are only written to the log.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
	public static void onEvent(Context context, String eventId, String label) {
		Log.d("MobclickAgent", eventId + ": " + label);
	}
}
