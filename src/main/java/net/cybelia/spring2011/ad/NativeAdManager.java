/*
 * Loads a single native express ad into a frame container and records click and display events to
 * the analytics agent when event recording is on. The container comes either from the caller or
 * from the activity's adsContainer view, and it is remembered for the close and load callbacks.
 * The ad loader is created once and reused, and each load asks it for one ad. onADLoaded destroys
 * the previous ad view, shows the first new one and renders it, and onADClosed empties and hides
 * the container. destroy releases only the ad view that is showing.
 */
package net.cybelia.spring2011.ad;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import net.cybelia.spring2011.R;
import net.cybelia.spring2011.constant.Constants;
import net.cybelia.spring2011.util.LogUtils;
import net.cybelia.spring2011.util.NormalUtils;

public class NativeAdManager implements NativeExpressAD.NativeExpressADListener {
    private final static String TAG = "NativeAdManager";
    private Activity mActivity;
    private NativeExpressAD mNativeExpressAD;
    /**
     * The ad view currently shown; it is destroyed when replaced by a new load or when destroy
     * runs.
     */
    private NativeExpressADView mNativeExpressADView;
    private FrameLayout mAdsContainer;

    public NativeAdManager(Activity activity) {
        mActivity = activity;
    }

    public void loadAD() {
        loadAD(null);
    }

    /**
     * A non-null container replaces the remembered one on every call; with null, the activity's
     * adsContainer view is looked up again, and without an activity the previous container stays.
     */
    public void loadAD(FrameLayout container) {
        if (container != null) {
            mAdsContainer = container;
        } else {
            if (mActivity != null)
                mAdsContainer = mActivity.findViewById(R.id.adsContainer);
        }
        // The loader is built only on the first call that has an activity, and later calls reuse
        // it with this manager as listener.
        if (mNativeExpressAD == null && mActivity != null) {
            ADSize adSize = new ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT); // 消息流中用AUTO_HEIGHT
            mNativeExpressAD = new NativeExpressAD(mActivity, adSize, "YOUR_NATIVE_AD_POS_ID", this);
        }
        if (mNativeExpressAD != null) {
            // Asks for one ad; even if more arrive, onADLoaded uses only the first.
            mNativeExpressAD.loadAD(1);
        }
    }

    /**
     * Leaves the loader and container references in place, so loadAD can still be called
     * afterwards.
     */
    public void destroy() {
        if (mNativeExpressADView != null) {
            mNativeExpressADView.destroy();
        }
    }

    @Override
    public void onADClicked(NativeExpressADView adView) {
        LogUtils.i(TAG, "onADClicked");
        if (mActivity != null && Constants.RECORD_UMENG_EVENT) {
            String channel = getChannel();
            MobclickAgent.onEvent(mActivity, "native_ad_click", channel);    //统计点击量
        }
    }

    @Override
    public void onADClosed(NativeExpressADView adView) {
        LogUtils.i(TAG, "onADClosed");
        // Clears and hides the container only when it has children, so closing an already empty
        // container does nothing.
        if (mAdsContainer != null && mAdsContainer.getChildCount() > 0) {
            mAdsContainer.removeAllViews();
            mAdsContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onADExposure(NativeExpressADView adView) {
        LogUtils.i(TAG, "onADExposure");
    }

    @Override
    public void onADLeftApplication(NativeExpressADView adView) {
        LogUtils.i(TAG, "onADLeftApplication");
    }

    @Override
    public void onADLoaded(List<NativeExpressADView> adList) {
        LogUtils.i(TAG, "onADLoaded:" + adList.size());
        // The old view is destroyed before anything else, even when there is no container to show
        // the new ad in.
        if (mNativeExpressADView != null) {
            mNativeExpressADView.destroy();
        }

        if (mAdsContainer != null) {
            // A container hidden by onADClosed is shown again so the next ad is visible.
            if (mAdsContainer.getVisibility() != View.VISIBLE) {
                mAdsContainer.setVisibility(View.VISIBLE);
            }
            if (mAdsContainer.getChildCount() > 0) {
                mAdsContainer.removeAllViews();
            }
            if (adList != null && adList.size() > 0) {
                mNativeExpressADView = adList.get(0);
                mAdsContainer.addView(mNativeExpressADView);
                // The view is rendered after it is attached, and the outcome arrives through
                // onRenderSuccess or onRenderFail.
                mNativeExpressADView.render();
                if (mActivity != null && Constants.RECORD_UMENG_EVENT) {
                    String channel = getChannel();
                    MobclickAgent.onEvent(mActivity, "native_ad_display", channel);    //统计展示量
                }
            }

        }
    }

    @Override
    public void onNoAD(AdError adError) {
        LogUtils.i(TAG, "onNoAD，eCode=" + adError.getErrorCode());
    }

    @Override
    public void onRenderFail(NativeExpressADView adView) {
        LogUtils.i(TAG, "onRenderFail");
    }

    @Override
    public void onRenderSuccess(NativeExpressADView adView) {
        LogUtils.i(TAG, "onRenderSuccess");
    }

    private String getChannel() {
        String channel = NormalUtils.getChannel(mActivity);
        // A null or empty channel becomes "unknown", so every recorded event carries a channel
        // value.
        if (TextUtils.isEmpty(channel)) channel = "unknown";
        return channel;
    }
}
