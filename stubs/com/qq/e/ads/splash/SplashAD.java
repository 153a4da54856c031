// Stand-in for the Tencent GDT ad SDK (com.qq.e): a splash ad whose fetch answers "no ad" through the
// listener on the main looper, so the caller's no-ad path runs.
package com.qq.e.ads.splash;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.qq.e.comm.util.AdError;

public class SplashAD {
	private final SplashADListener mListener;

	public SplashAD(Context context, String posId, SplashADListener listener) {
		mListener = listener;
	}

	public void fetchAdOnly() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.onNoAD(AdError.noAd());
				}
			}
		});
	}

	public void showAd(ViewGroup container) {
	}
}
