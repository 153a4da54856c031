// Stand-in for the Tencent GDT ad SDK (com.qq.e): native express ads whose load answers "no ad" through
// the listener on the main looper.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.comm.util.AdError;

import java.util.List;

public class NativeExpressAD {
	public interface NativeExpressADListener {
		void onADClicked(NativeExpressADView adView);

		void onADClosed(NativeExpressADView adView);

		void onADExposure(NativeExpressADView adView);

		void onADLeftApplication(NativeExpressADView adView);

		void onADLoaded(List<NativeExpressADView> adList);

		void onNoAD(AdError error);

		void onRenderFail(NativeExpressADView adView);

		void onRenderSuccess(NativeExpressADView adView);
	}

	private final NativeExpressADListener mListener;

	public NativeExpressAD(Context context, ADSize size, String posId, NativeExpressADListener listener) {
		mListener = listener;
	}

	public void loadAD(int count) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.onNoAD(AdError.noAd());
				}
			}
		});
	}
}
