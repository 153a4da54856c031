/*
 * Shows one banner ad inside a FrameLayout of the host activity and reacts to the ad SDK's
 * callbacks. loadAD chooses the container, replaces any earlier banner view and starts loading.
 * The callbacks then show the container when an ad arrives, and clear and hide it when the ad is
 * closed. destroy releases the current banner view.
 */
package net.cybelia.spring2011.ad;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;
import android.widget.FrameLayout;

import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;

import net.cybelia.spring2011.R;
import net.cybelia.spring2011.util.LogUtils;

public class BannerAdManager implements UnifiedBannerADListener {
    private static final String TAG = "BannerAdManager";

    private Activity mActivity;
    private UnifiedBannerView mUnifiedBannerView;
    private FrameLayout mAdsContainer;

    public BannerAdManager(Activity activity) {
        mActivity = activity;
    }

    public void loadAD() {
        loadAD(null);
    }

    /**
     * An explicit container wins. Otherwise the activity's adsContainer view is looked up, and if
     * neither applies the container chosen earlier is kept.
     */
    public void loadAD(FrameLayout adsContainer) {
        if (adsContainer != null) {
            mAdsContainer = adsContainer;
        }
        else {
            if (mActivity != null) {
                mAdsContainer = mActivity.findViewById(R.id.adsContainer);
            }
        }
        // The old view is destroyed before a new one takes its place.
        if (mUnifiedBannerView != null) {
            mUnifiedBannerView.destroy();
        }
        mUnifiedBannerView = new UnifiedBannerView(mActivity, "YOUR_BANNER_POS_ID", this);
        // Without a container the new view is created but never added or loaded.
        if (mAdsContainer != null) {
            mAdsContainer.removeAllViews();
            mAdsContainer.addView(mUnifiedBannerView, getUnifiedBannerLayoutParams());
            mUnifiedBannerView.loadAD();
        }
    }

    /**
     * Uses the full display width, and a height of width/6.4 rounded: a display 1080 pixels wide
     * gives 168.75, so 169.
     */
    private FrameLayout.LayoutParams getUnifiedBannerLayoutParams() {
        Point size = new Point();
        mActivity.getWindowManager().getDefaultDisplay().getSize(size);
        int width = size.x;
        int height = Math.round(width / 6.4f);
        return new FrameLayout.LayoutParams(width, height);
    }

    public void destroy() {
        if (mUnifiedBannerView != null) {
            mUnifiedBannerView.destroy();
        }
    }

    @Override
    public void onNoAD(AdError error) {
    	LogUtils.i(TAG, "onNoAD，eCode=" + error.getErrorCode());
    }

    @Override
    public void onADReceive() {
    	LogUtils.i(TAG, "onADReceive");
    	if (mAdsContainer != null) {
    		if (mAdsContainer.getVisibility() != View.VISIBLE) {
				mAdsContainer.setVisibility(View.VISIBLE);
			}
    	}
    }

    @Override
    public void onADExposure() {
    	LogUtils.i(TAG, "onADExposure");
    }

    @Override
    public void onADClosed() {
    	LogUtils.i(TAG, "onADClosed");
    	if (mAdsContainer != null) {
    		mAdsContainer.removeAllViews();
			mAdsContainer.setVisibility(View.GONE);
		}
    }

    @Override
    public void onADClicked() {
    	LogUtils.i(TAG, "onADClicked");
    }

    @Override
    public void onADLeftApplication() {
    	LogUtils.i(TAG, "onADLeftApplication");
    }
}
