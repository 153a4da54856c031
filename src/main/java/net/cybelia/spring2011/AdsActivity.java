/*
 * Splash screen that forces the shared ad flag on and places the ad SDK's splash view in its
 * layout. The SplashView is built with MainActivity.class and handed to SpotManager. The listener
 * passed with it only logs each outcome.
 */
package net.cybelia.spring2011;

import android.os.Bundle;
import android.util.Log;
import android.widget.LinearLayout;

import net.youmi.android.spot.SplashView;
import net.youmi.android.spot.SpotDialogListener;
import net.youmi.android.spot.SpotManager;

public class AdsActivity extends BaseActivity {

    private LinearLayout mSpotAd;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // mShowAd is static and shared with every BaseActivity. Setting it true after
        // super.onCreate makes the next activity's onCreate read the saved preference again,
        // rather than keep a false left by a session-only removal.
        mShowAd = true;
        setContentView(R.layout.activity_splash_ads);

        // 开屏广告
        mSpotAd = (LinearLayout) findViewById(R.id.spotAd);
        // 创建开屏容器
        final SplashView splashView = new SplashView(this, MainActivity.class);
        // 不隐藏关闭按钮
        splashView.hideCloseBtn(false);
        // 将开屏加入到当前界面中
        mSpotAd.addView(splashView.getSplashView());
        // The callbacks below only write to the log; no navigation or state change happens in
        // them.
        SpotManager.getInstance(this).showSplashSpotAds(this, splashView,
                new SpotDialogListener() {
                    @Override
                    public void onShowSuccess() {
                        Log.i("YoumiAdDemo", "开屏展示成功");
                    }

                    @Override
                    public void onShowFailed() {
                        Log.i("YoumiAdDemo", "开屏展示失败。");
                    }

                    @Override
                    public void onSpotClosed() {
                        Log.i("YoumiAdDemo", "开屏关闭。");
                    }

                    @Override
                    public void onSpotClick(final boolean isWebPath) {
                        Log.i("YoumiAdDemo", "开屏点击");
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
