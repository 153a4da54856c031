// Stand-in for the Tencent GDT ad SDK (com.qq.e): an interstitial whose load answers "no ad" through the
// listener on the main looper; show() has nothing to show.
package com.qq.e.ads.interstitial2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.comm.util.AdError;

public class UnifiedInterstitialAD {
	private final UnifiedInterstitialADListener mListener;

	public UnifiedInterstitialAD(Activity activity, String posId, UnifiedInterstitialADListener listener) {
		mListener = listener;
	}

	public void loadAD() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.onNoAD(AdError.noAd());
				}
			}
		});
	}

	public void show() {
	}

	public void destroy() {
	}
}
