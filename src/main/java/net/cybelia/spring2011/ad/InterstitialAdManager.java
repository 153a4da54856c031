/*
 * Loads a full-screen interstitial ad for an activity and shows it as soon as the SDK reports it
 * received. loadAD replaces any earlier ad object and starts the load. onADReceive then calls
 * show, and the other callbacks only log. destroy releases the current ad object.
 */
package net.cybelia.spring2011.ad;

import android.app.Activity;

import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.comm.util.AdError;

import net.cybelia.spring2011.util.LogUtils;

public class InterstitialAdManager implements UnifiedInterstitialADListener {
    private static final String TAG = "InterstitialAdManager";

    private Activity mActivity;
    private UnifiedInterstitialAD mUnifiedInterstitialAD;

    public InterstitialAdManager(Activity activity) {
        mActivity = activity;
    }

    public void loadAD() {
    	// Each call destroys the previous ad object before making a new one.
    	destroy();
    	mUnifiedInterstitialAD = new UnifiedInterstitialAD(mActivity, "YOUR_INTERSTITIAL_POS_ID", this);
		mUnifiedInterstitialAD.loadAD();
    }

    /**
     * Does nothing when no ad object has been created yet.
     */
    public void destroy() {
        if (mUnifiedInterstitialAD != null) {
            mUnifiedInterstitialAD.destroy();
        }
    }

    @Override
    public void onADReceive() {
    	LogUtils.i(TAG, "onADReceive");
		// Shows the ad as soon as it arrives, so a load started by loadAD displays without any
		// further call from the host.
		if (mUnifiedInterstitialAD != null) {
			mUnifiedInterstitialAD.show();
		}
    }

    @Override
    public void onVideoCached() {
    	LogUtils.i(TAG, "onVideoCached");
    }

    @Override
    public void onNoAD(AdError error) {
    	LogUtils.i(TAG, "onNoAD，eCode=" + error.getErrorCode());
    }

    @Override
    public void onADOpened() {
    	LogUtils.i(TAG, "onADOpened");
    }

    @Override
    public void onADExposure() {
    	LogUtils.i(TAG, "onADExposure");
    }

    @Override
    public void onADClicked() {
    	LogUtils.i(TAG, "onADClicked");
    }

    @Override
    public void onADLeftApplication() {
    	LogUtils.i(TAG, "onADLeftApplication");
    }

    @Override
    public void onADClosed() {
    	LogUtils.i(TAG, "onADClosed");
    }

    @Override
    public void onRenderSuccess() {
    	LogUtils.i(TAG, "onRenderSuccess");
    }

    @Override
    public void onRenderFail() {
    	LogUtils.i(TAG, "onRenderFail");
    }
}
