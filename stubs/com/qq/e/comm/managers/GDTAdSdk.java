// Stand-in for the Tencent GDT ad SDK (com.qq.e): start() always succeeds (the listener hears it at once);
// the ads it starts never have an ad to show.
package com.qq.e.comm.managers;

public class GDTAdSdk {
	public interface OnStartListener {
		void onStartSuccess();

		void onStartFailed(Exception e);
	}

	public static void start(OnStartListener listener) {
		if (listener != null) {
			listener.onStartSuccess();
		}
	}
}
