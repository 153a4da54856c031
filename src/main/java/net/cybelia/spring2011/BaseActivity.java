/*
 * Common base for the app's activities, tying together ad display, a points balance and analytics
 * config. onCreate sets up the ad and offers SDKs, registers an online-config listener, and loads
 * spend prices and ad strings from the config. onResume refreshes the balance and hides the ad
 * area when the shared static flag mShowAd is false. removeAds lets the user spend points through
 * spendScore to hide ads for the process only or, by also saving a preference, persistently.
 * Subclasses supply a layout with R.id.adLayout and may override removeTextAd.
 */
package net.cybelia.spring2011;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.onlineconfig.UmengOnlineConfigureListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.io.IOException;
import java.io.InputStream;

import net.cybelia.spring2011.app.AlertDialog;
import net.cybelia.spring2011.config.Configuration;
import net.cybelia.spring2011.util.NetworkUtils;
import net.cybelia.spring2011.util.NormalUtils;
import net.youmi.android.AdManager;
import net.youmi.android.banner.AdSize;
import net.youmi.android.banner.AdView;
import net.youmi.android.offers.OffersBrowserConfig;
import net.youmi.android.offers.OffersManager;
import net.youmi.android.offers.PointsManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 基础Activity类.
 * 
 */

public abstract class BaseActivity extends FragmentActivity {

    private static final String         ADS_APPS_API = "ads_apps_api";

    private static final String         SHOW_AD_TITLE              = "show_add_title";
    private static final String AD_URL = "ad_url";
    public static final String     HAS_TITLE            = "has_title";
    /**
     * Key of the saved ad flag inside the SHARE_PREFERENCE_ADS file; read by getDislayADs and
     * written by saveDislayADs.
     */
    public static final String    ALWAY_DISPLAY_ADS    = "alway_display_ads";

    public static final String             MY_URL                     = "http://www.sample-site.example";
    public static final String             TRANSLATE                  = "translate";
    public static final String           HELP_URL                   = "file:///android_asset/help/help.html";


    /**
     * Name of the private preferences file holding the saved ad flag.
     */
    public static final String   SHARE_PREFERENCE_ADS = "share_preference_ads";

    private static final String         AD_TITLE                   = "ad_title";

    /**
     * Fallback prices in points, 1 for a session-only removal and 100 for a saved one; used when
     * the online config has no usable value.
     */
    private static final int            AD_SPEND_AMOUNT_DEFAULT         = 1;
    private static final int            AD_ALWAY_SPEND_AMOUNT_DEFAULT   = 100;

    /**
     * Current prices, static so all activities share them; set in onCreate by getSpendAmount and
     * possibly overwritten later by the online-config listener.
     */
    protected static int                AD_SPEND_AMOUNT                 = AD_SPEND_AMOUNT_DEFAULT;

    protected static int                AD_ALWAY_SPEND_AMOUNT           = AD_ALWAY_SPEND_AMOUNT_DEFAULT;

    /**
     * Online-config keys for the two prices.
     */
    private static String               KEY_AD_SPEND_AMOUNT             = "ad_spend_amount";

    private static String               KEY_AD_ALWAY_SPEND_AMOUNT       = "ad_alway_spend_amount";

    /**
     * Charset used by getAssetHtml to decode asset bytes.
     */
    protected static final String       ENCODING            = "utf-8";
    protected static final String       HTML_MIME_TYPE               = "text/html; charset=UTF-8";

    protected static final String       MIME_TYPE                    = "text/html";
    protected static final int          FIRST_DAY_POINTS          = 5;

    protected static final int          DAY_POINTS                = 1;

    /**
     * Shared ad flag; false hides the ad area in any activity that resumes. See onCreate for why
     * it stays false once cleared.
     */
    protected static boolean            mShowAd                   = true;

    protected static final String       PACKAGE_SPRING2011              = "net.cybelia.spring2011";

    protected Configuration             mConfig;

    protected String                    mAdText;
    /**
     * Last known points balance, refreshed in onCreate, onResume, removeAds and spendScore.
     */
    protected float                     mTotalPoints              = 0;
    /** 推荐的应用 */
    protected String                    mAdsAppsApi;

    protected String                    mAdUrl;

    protected String                    mShowAdTitle;

    /**
     * Runs when fresh online config arrives. The six values are read in order inside one try
     * block, so a missing or mistyped key skips the rest. For example, data with ad_spend_amount
     * but no ad_alway_spend_amount updates only AD_SPEND_AMOUNT and leaves the four strings as
     * they were.
     */
    private UmengOnlineConfigureListener umengOnlineConfigureListener    = new UmengOnlineConfigureListener() {

                                                                        @Override
                                                                        public void onDataReceived(
                                                                                final JSONObject data) {
                                                                            if (data != null) {
                                                                                try {
                                                                                    AD_SPEND_AMOUNT = data
                                                                                            .getInt(KEY_AD_SPEND_AMOUNT);
                                                                                    AD_ALWAY_SPEND_AMOUNT = data
                                                                                            .getInt(KEY_AD_ALWAY_SPEND_AMOUNT);
                                                                                    mAdText = data
                                                                                            .getString(AD_TITLE);
                                                                                    mAdUrl = data
                                                                                            .getString(AD_URL);
                                                                                    mShowAdTitle = data
                                                                                            .getString(SHOW_AD_TITLE);
                                                                                    mAdsAppsApi = data
                                                                                            .getString(ADS_APPS_API);
                                                                                } catch (final JSONException e) {
                                                                                    e.printStackTrace();
                                                                                }
                                                                            }
                                                                        }
                                                                    };

    /**
     * OK action of the "not enough points" dialog: shows the offers wall from OffersManager.
     */
    private DialogInterface.OnClickListener     moneyListener      = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(final DialogInterface dialog, final int which) {
            OffersManager.getInstance(BaseActivity.this).showOffersWall();
        }
    };

    private DialogInterface.OnClickListener     cancelListener     = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(final DialogInterface dialog, final int which) {
            dialog.dismiss();
        }
    };

    /**
     * Returns the saved ad flag, or true when nothing has been saved yet.
     */
    private boolean getDislayADs() {
        final SharedPreferences settings = getSharedPreferences(
                SHARE_PREFERENCE_ADS, Context.MODE_PRIVATE);
        final boolean adsEnabled = settings.getBoolean(ALWAY_DISPLAY_ADS, true);
        return adsEnabled;
    }

    /**
     * Reads an integer from the analytics online config, falling back to defaultValue. Trace: " 20
     * " trims to "20" and parses to 20, while "-5" fails the digits check. A value of only spaces
     * trims to "", which passes isDigitsOnly but makes parseInt throw. A number too large for int
     * also throws; both are caught and the default is kept.
     */
    private int getSpendAmount(final String key, final int defaultValue) {
        int amount = defaultValue;
        final String spendAmount = MobclickAgent.getConfigParams(this, key);
        if (!TextUtils.isEmpty(spendAmount)) {
            final String trimedStr = spendAmount.trim();
            if (TextUtils.isDigitsOnly(trimedStr)) {
                try {
                    amount = Integer.parseInt(trimedStr);
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return amount;
    }

    /**
     * Persists the flag with commit, which writes synchronously before returning.
     */
    private void saveDislayADs(final boolean isDislay) {
        final SharedPreferences settings = getSharedPreferences(
                SHARE_PREFERENCE_ADS, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(ALWAY_DISPLAY_ADS, isDislay);
        editor.commit();
    }

    /**
     * Variant with fixed ok/cancel labels, used by spendScore.
     */
    private void showDialog(final String title, final String message,
            final DialogInterface.OnClickListener onOK,
            final DialogInterface.OnClickListener onCancel) {
        new AlertDialog.Builder(this).setDialogTitle(title)
                .setDialogMessage(message).setButton1(R.string.ok, onOK)
                .setButton2(R.string.cancel, onCancel).show();
    }

    /**
     * Both toast overloads show for Toast.LENGTH_LONG and are static, so other classes can call
     * them with any context.
     */
    public static void toast(final Context context, final int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
    }

    public static void toast(final Context context, final String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    /** 检测更新 */
    public void checkUpdate() {
            // Without a network, only a no_network toast appears. With one, forceUpdate runs and a
            // listener is registered. The listener toasts version_is_newest only when the response
            // is non-null and reports no update; other outcomes show nothing from this code.
            if (NetworkUtils.hasNetwork(getBaseContext())) {
                UmengUpdateAgent.forceUpdate(getBaseContext());
                UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
                    @Override
                    public void onUpdateReturned(final int updateStatus,
                            final UpdateResponse updateInfo) {
                        if ((updateInfo != null) && !updateInfo.hasUpdate) {
                            toast(getBaseContext(), R.string.version_is_newest);
                        }
                    }
                });
            } else {
                toast(getBaseContext(), R.string.no_network);
            }
    }

    /**
     * 创建快捷方式.
     * 
     * @param resourceId 图标资源
     * @param name 快捷方式名称
     * @param intent 快捷方式启动的Intent
     */
    protected void createShortCut(final int resourceId, final String name,
            final Intent intent) {
        // Broadcasts the launcher's install-shortcut action with the name, an icon resolved
        // against the application context, and the intent the shortcut launches.
        final Intent addShortcutIntent = new Intent(
                "com.android.launcher.action.INSTALL_SHORTCUT");
        // 是否允许重复创建
        addShortcutIntent.putExtra("duplicate", false);
        addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
        // 快捷方式的图标
        final Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource
                .fromContext(getApplicationContext(), resourceId);
        addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                iconRes);
        // 设置快捷方式的Intent
        addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
        sendBroadcast(addShortcutIntent);
    }

    /**
     * 创建快捷方式.
     * 
     * @param isShow 是否先弹出确认对话框
     */
    protected void createShortCut(final boolean isShow) {
        // Both dialog buttons store true through mConfig, so declining is recorded the same as
        // accepting. mConfig is assigned in onCreate, so this must run after it. The shortcut
        // launches LoadingActivity.
        if (isShow) {
            showDialog(getString(R.string.create_shortcut_title),
                    getString(R.string.create_shortcut_message),
                    getString(R.string.ok), getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog,
                                final int whichButton) {
                            dialog.dismiss();
                            createShortCut(R.drawable.ic_launcher,
                                    getString(R.string.app_name), new Intent(
                                            BaseActivity.this,
                                            LoadingActivity.class));
                            mConfig.saveCreateShortCut(true);
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog,
                                final int whichButton) {
                            dialog.dismiss();
                            mConfig.saveCreateShortCut(true);
                        }
                    });
        } else {
            createShortCut(R.drawable.ic_launcher, getString(R.string.app_name),
                    new Intent(BaseActivity.this, LoadingActivity.class));
            mConfig.saveCreateShortCut(true);
        }
    }

    protected void displayInputError(final EditText editText, final int errorId) {
        // Focus is requested first so the error popup shows on this field. The span paints the
        // whole message black; a 12-character message, for example, gets a span over 0 to 12.
        editText.requestFocus();
        final String error = getString(errorId);
        final ForegroundColorSpan fgcspan = new ForegroundColorSpan(Color.BLACK);
        final SpannableStringBuilder ssbuilder = new SpannableStringBuilder(
                error);
        ssbuilder.setSpan(fgcspan, 0, error.length(), 0);
        editText.setError(ssbuilder);

    }

    /**
     * 显示软键盘.
     */
    protected void displayInputMethod() {
        // toggleSoftInput flips the keyboard state, so calling this while it is visible can hide
        // it.
        final InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.toggleSoftInput(0,
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * 获取assets文件夹下文件内容.
     * 
     * @param uri 文件路径，可带file:///android_asset/前缀
     * @return 文件内容，失败时为null
     */
    protected String getAssetHtml(final String uri) {
        // Returns null for a null or empty uri or when reading fails.
        String contents = null;
        if (!TextUtils.isEmpty(uri)) {
            String fixedUri = uri;
            // The prefix is 22 characters long; HELP_URL, for example, becomes "help/help.html",
            // the relative path AssetManager.open expects.
            if (uri.startsWith("file:///android_asset/")) {
                fixedUri = uri.substring(22);
            }

            InputStream inputStream = null;
            try {
                inputStream = this.getAssets().open(fixedUri);
                // The file is read into one buffer sized by available() and decoded as UTF-8.
                final byte buf[] = new byte[inputStream.available()];
                inputStream.read(buf);
                inputStream.close();
                contents = new String(buf, ENCODING);
            } catch (final IOException e) {
                e.printStackTrace();
            }
        }
        return contents;
    }

    protected String getConfigParams(final String key,
            final String defaultValue) {
        // Returns the trimmed online-config value, or defaultValue when it is null or empty; a
        // value of only spaces comes back as "".
        String param = MobclickAgent.getConfigParams(this, key);
        if (!TextUtils.isEmpty(param)) {
            param = param.trim();
        } else {
            param = defaultValue;
        }
        return param;
    }

    /**
     * 隐藏软键盘.
     */
    protected void hiddenInputMethod() {
        // Sets the window's soft-input mode, which applies when the window receives focus.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * 添加横幅广告.
     */
    protected void initAd() {
        // The banner is always created but is attached only when the current layout has an
        // R.id.adLayout container.
        final AdView adView = new AdView(this, AdSize.FIT_SCREEN);
        final LinearLayout adLayout = (LinearLayout) findViewById(R.id.adLayout);
        if (adLayout != null) {
            adLayout.addView(adView);
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AdManager.getInstance(this).init("YOUR_APP_ID", "YOUR_APP_SECRET",
                false);
        OffersManager.getInstance(this).onAppLaunch();
        OffersBrowserConfig.setBrowserTitleBackgroundColor(Color
                .parseColor("#dd2727"));
        // Requests fresh online config; once data arrives, the listener may overwrite the prices
        // and ad strings set below.
        MobclickAgent.updateOnlineConfig(this);
        MobclickAgent.setOnlineConfigureListener(umengOnlineConfigureListener);

        // Prices come from the config values the analytics SDK holds now, falling back to 1 and
        // 100.
        AD_SPEND_AMOUNT = getSpendAmount(KEY_AD_SPEND_AMOUNT,
                AD_SPEND_AMOUNT_DEFAULT);
        AD_ALWAY_SPEND_AMOUNT = getSpendAmount(KEY_AD_ALWAY_SPEND_AMOUNT,
                AD_ALWAY_SPEND_AMOUNT_DEFAULT);

        mTotalPoints = PointsManager.getInstance(this).queryPoints();
        // The saved flag is re-read only while mShowAd is true. Once spendScore clears it for the
        // session, later activities keep it false even though the saved preference still says
        // true.
        if (mShowAd) {
            mShowAd = getDislayADs();
        }

        mConfig = Configuration.getInstance(getBaseContext());
        // The four ad strings default to null when the config has no value for them.
        mAdText  = NormalUtils.getConfigParams(this, AD_TITLE, null);
        mAdUrl = NormalUtils.getConfigParams(this, AD_URL, null);
        mShowAdTitle = NormalUtils.getConfigParams(this, SHOW_AD_TITLE, null);
        mAdsAppsApi = NormalUtils.getConfigParams(this, ADS_APPS_API, null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 退出积分墙.
        OffersManager.getInstance(this).onAppExit();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Analytics pause and resume are paired per activity through onPause and onResume.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Reapplies the shared flag, so an activity coming back to the front hides its ads if they
        // were removed elsewhere, then refreshes the balance.
        removeAd();
        mTotalPoints = PointsManager.getInstance(this).queryPoints();
    }

    /**
     * Only hides the ad area and never shows it again; removeTextAd runs whatever the flag says.
     */
    public void removeAd() {
        final LinearLayout adLayout = (LinearLayout) findViewById(R.id.adLayout);
        if ((adLayout != null) && !mShowAd) {
            adLayout.setVisibility(View.GONE);
        }
        removeTextAd();
    }

    protected void removeAds() {
        // Item order fixes the indexes used in onClick. Index 0 pays AD_SPEND_AMOUNT for this
        // process only, 1 pays AD_ALWAY_SPEND_AMOUNT and saves the flag, and 2 opens the help
        // page.
        final String adsOptions[] = {
                getString(R.string.remove_ads_option1, AD_SPEND_AMOUNT),
                getString(R.string.remove_ads_option2, AD_ALWAY_SPEND_AMOUNT),
                getString(R.string.how_to_get_score)
        };

        // The balance is re-queried so the title shows the current points.
        mTotalPoints = PointsManager.getInstance(this).queryPoints();
        final String title = getString(R.string.title_remove_ad, mTotalPoints);

        new AlertDialog.Builder(this).setDialogTitle(title).setDialogItems(
                adsOptions, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog,
                            final int which) {
                        final String option = adsOptions[which];
                        if (which == 0) {
                            final boolean success = spendScore(AD_SPEND_AMOUNT,
                                    option);
                            if (success) {
                                // Session-only: the flag lives in a static field and is not saved,
                                // so after a process restart onCreate reads the saved preference,
                                // which is still true.
                                mShowAd = false;
                                removeAd();
                            }
                        } else if (which == 1) {
                            final boolean success = spendScore(
                                    AD_ALWAY_SPEND_AMOUNT, option);
                            if (success) {
                                mShowAd = false;
                                // Saving false makes later onCreate calls read false, even after a
                                // restart.
                                saveDislayADs(mShowAd);
                                removeAd();
                            }
                        } else if (which == 2) {
                            BrowserActivity.openUrl(getBaseContext(),
                                    HELP_URL, true, true);
                        }
                    }
                }).show();
    }

    /** 文字广告，可由子类覆盖 */
    public void removeTextAd() {
    }

    protected void shareApp() {
        // The link comes from the online config; with no value, the share message is built with an
        // empty link.
        final String url = getConfigParams("hi_message_download_url", "");
        final Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/plain");
        i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_label));
        i.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_app_message, url));
        i.putExtra(Intent.EXTRA_TITLE, getString(R.string.share_app_message));
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(Intent.createChooser(i, getString(R.string.share_to)));
    }

    /** 显示对话框，可选择+/- */
    protected void showDialog(final String title, final String message,
            final String onOKLabel, final String onCancelLabel,
            final DialogInterface.OnClickListener onOK,
            final DialogInterface.OnClickListener onCancel) {
        new AlertDialog.Builder(this)
                .setDialogTitle(title)
                .setDialogMessage(message)
                .setButton1(onOKLabel, onOK)
                .setButton2(onCancelLabel, onCancel)
                .show();
    }
    
    /**
     * Fails without calling PointsManager when the cached balance is below score, for example 0.5
     * points against a price of 1. On success a toast confirms the amount; on failure a dialog
     * offers the offers wall. Either way the balance is re-queried and shown in a second toast,
     * and the result tells removeAds whether to clear the ad flag.
     */
    public boolean spendScore(final int score, final String option) {
        boolean success = false;
        if (mTotalPoints >= score) {
            success = PointsManager.getInstance(this).spendPoints(score);
        }
        if (success) {
            toast(getBaseContext(),
                    getString(R.string.remove_ads_successfully, score));
        } else {
            showDialog(getString(R.string.error),
                    getString(R.string.score_not_enough), moneyListener,
                    cancelListener);
        }

        mTotalPoints = PointsManager.getInstance(this).queryPoints();
        toast(getBaseContext(), getString(R.string.my_score, mTotalPoints));
        return success;
    }



}
