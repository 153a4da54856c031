/*
 * Base activity for the app's screens: onCreate gets the points and configuration singletons and
 * builds four ad managers, then sets ad-visibility flags from remote config values, the install
 * channel and the first-launch time. The flags are static, so every screen in the process shares
 * them, and each ad load method checks them before delegating to its manager. The block-ads dialog
 * spends points, clears mDisplayAds and hides the ads container. It also gives subclasses helpers
 * for dialogs, toasts, sharing, shortcuts, reading assets, saving images and clickable links.
 */
package net.cybelia.spring2011.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import net.cybelia.spring2011.R;
import net.cybelia.spring2011.ad.BannerAdManager;
import net.cybelia.spring2011.ad.InterstitialAdManager;
import net.cybelia.spring2011.ad.MyNativeAdManager;
import net.cybelia.spring2011.ad.NativeAdManager;
import net.cybelia.spring2011.app.AlertDialog;
import net.cybelia.spring2011.config.Configuration;
import net.cybelia.spring2011.data.ShareData;
import net.cybelia.spring2011.fragment.ShareFragment;
import net.cybelia.spring2011.util.DownloadUtils;
import net.cybelia.spring2011.util.LogUtils;
import net.cybelia.spring2011.util.NormalUtils;
import net.cybelia.spring2011.util.PointsManager;
import net.cybelia.spring2011.util.ShortcutUtils;

/**
 * Subclasses must let super.onCreate run before using the protected fields, since every one of
 * them is assigned there.
 */
public abstract class BaseActivity extends FragmentActivity {
    // 是否显示广告 false不显示,true显示,默认显示
    public static boolean mDisplayAds = true;
    // 启动多长时间以后才显示广告false不显示,true显示
    public static boolean mDisplayDelayAds = true;
    // 当前渠道是否允许显示广告，联网参数
    public static boolean mOnlineDisplayAds = true;
    // 当前渠道是否允许显示原生广告，联网参数
    public static boolean mOnlineDisplayNativeAds = true;
    // 积分管理器
    protected PointsManager mPointsManager;
    // 配置文件
    protected Configuration mConfig;
    // 布局管理器
    protected LayoutInflater mLayoutInflater;
    // 广告积分
    protected int mAdSpendAmount = 1;
    // 广告积分（永久）
    protected int mAdAlwaysSpendAmount = 2000;
    // 总积分
    protected float mTotalPoints = 0;
    // fragment管理者
    protected FragmentManager mFragmentManager;
    // 插屏广告
    protected InterstitialAdManager mInterstitialAdManager;
    // 原生广告
    protected NativeAdManager mNativeAdsManager;
    // 自有广告
    protected MyNativeAdManager mMyNativeAdManager;
    // Banner广告
    protected BannerAdManager mBannerAdManager;
    // 当前activity标识
    public String mTag = "TAG";
    // app download url
    protected String mDownloadUrl;
    // 禁用广告渠道
    protected String mBlockAdsChannel;
    // 禁用原生广告渠道
    protected String mBlockNativeAdsChannel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The subclass's simple name, so logs and the share fragment tag ("<SimpleName>_share")
        // differ per screen.
        mTag = this.getClass().getSimpleName();
        mPointsManager = PointsManager.getInstance();
        // Snapshot of the balance; it stays stale until displayBlockAdsOptionsDialog or spendScore
        // queries it again.
        mTotalPoints = mPointsManager.queryPoints();
        mConfig = Configuration.getInstance(this.getBaseContext());
        mLayoutInflater = LayoutInflater.from(this);
        mFragmentManager = this.getSupportFragmentManager();
        mInterstitialAdManager = new InterstitialAdManager(this);
        mNativeAdsManager = new NativeAdManager(this);
        mBannerAdManager = new BannerAdManager(this);
        // The managers are created whatever the flags say, because the flags only gate the load
        // calls; initOnlineParams must run before initAdsParams, which reads the block lists it
        // fills.
        mMyNativeAdManager = new MyNativeAdManager(this);
        // 初始化在线参数
        initOnlineParams();
        // 初始化广告参数
        initAdsParams();
    }

    /**
     * 初始化在线参数
     */
    private void initOnlineParams() {
        // 初始化download url
        mDownloadUrl = NormalUtils.getConfigParams("download_url", "http://www.sample-vendor.example/net.cybelia.spring2011.html");
        // 初始化广告消耗积分数
        mAdSpendAmount = NormalUtils.getConfigParams("ad_spend_amount", 1);
        // 初始化广告消耗积分数（永久）
        mAdAlwaysSpendAmount = NormalUtils.getConfigParams("ad_always_spend_amount", 2000);
        // 初始化禁用广告渠道
        mBlockAdsChannel = NormalUtils.getConfigParams("block_ads27", "baidu,tencent,360,alibaba,xiaomi,samsung,meizu,huawei,oppo,vivo,lenovo,anzhi,gionee,coolpad,nubia,letv,other");
        // 初始化禁用原生广告渠道
        mBlockNativeAdsChannel = NormalUtils.getConfigParams("block_native_ads", "baidu,tencent,360,alibaba,xiaomi,samsung,meizu,huawei,oppo,vivo,lenovo,anzhi,gionee,coolpad,nubia,letv,other");
    }

    /**
     * 初始化广告参数
     */
    private void initAdsParams() {
        // 是否已永久屏蔽广告
        if (mDisplayAds) {
            // The config is read only while the shared flag is still true, so a temporary block
            // set earlier in this process survives new activities, and a stored permanent block
            // keeps it false.
            mDisplayAds = mConfig.getAlwaysDisplayAds();
        }
        // 是否延时启动广告
        mDisplayDelayAds = displayDelayAds();
        // 获取应用市场渠道
        String channel = NormalUtils.getChannel(this.getBaseContext());
        // 是否在渠道允许显示广告
        if (TextUtils.isEmpty(mBlockAdsChannel) || TextUtils.isEmpty(channel) || !mBlockAdsChannel.contains(channel)) {
            // contains is a substring test on the raw comma-separated list, so channel "abc" with
            // list "x,abc,y" is blocked; an empty list or an empty channel always allows ads.
            mOnlineDisplayAds = true;
        } else {
            mOnlineDisplayAds = false;
        }
        // 是否在渠道允许显示原生广告
        if (TextUtils.isEmpty(mBlockNativeAdsChannel) || TextUtils.isEmpty(channel) || !mBlockNativeAdsChannel.contains(channel)) {
            // Same rule against a separate list, so native ads can be blocked on a channel where
            // other ads still show.
            mOnlineDisplayNativeAds = true;
        } else {
            mOnlineDisplayNativeAds = false;
        }
    }

    /**
     * 加载插屏广告
     */
    public void loadInterstitialAD() {
        // All three shared flags must hold; if any is false nothing loads and the manager is not
        // touched.
        if (mDisplayAds && mOnlineDisplayAds && mDisplayDelayAds) {
            if (mInterstitialAdManager != null) {
                mInterstitialAdManager.loadAD();
            }
        }
    }

    /**
     * 加载Banner广告
     */
    public void loadBannerAD() {
        // Passes a null container, leaving what to do without a parent to BannerAdManager.
        loadBannerAD(null);
    }

    /**
     * 加载Banner广告
     */
    public void loadBannerAD(FrameLayout parent) {
        if (mDisplayAds && mOnlineDisplayAds && mDisplayDelayAds) {
            if (mBannerAdManager != null) {
                mBannerAdManager.loadAD(parent);
            }
        }
    }

    /**
     * 加载原生广告
     */
    public void loadNativeAD() {
        loadNativeAD(null);
    }

    /**
     * 加载原生广告
     */
    public void loadNativeAD(FrameLayout parent) {
        // Native ads need one more flag than the other loaders: the per-channel native permission.
        if (mDisplayAds && mOnlineDisplayAds && mOnlineDisplayNativeAds && mDisplayDelayAds) {
            if (mNativeAdsManager != null) {
                mNativeAdsManager.loadAD(parent);
            }
        }
    }

    /**
     * 加载自有原生广告
     */
    public void loadMyNativeAD() {
        loadMyNativeAD(null);
    }

    /**
     * 加载自有原生广告
     */
    public void loadMyNativeAD(FrameLayout parent) {
        // Own ads are gated like banners and interstitials; the native channel flag does not apply
        // to them.
        if (mDisplayAds && mOnlineDisplayAds && mDisplayDelayAds) {
            if (mMyNativeAdManager != null) {
                mMyNativeAdManager.loadAD(parent);
            }
        }
    }

    /**
     * 释放插屏广告
     */
    public void destroyInterstitialAD() {
        // Not gated by the flags, so it runs even when nothing was loaded.
        if (mInterstitialAdManager != null) {
            mInterstitialAdManager.destroy();
        }
    }

    /**
     * 释放原生广告
     */
    public void destroyNativeAD() {
        if (mNativeAdsManager != null) {
            mNativeAdsManager.destroy();
        }
    }

    /**
     * 释放Banner广告
     */
    public void destroyBannerAD() {
        if (mBannerAdManager != null) {
            mBannerAdManager.destroy();
        }
    }

    /**
     * 保存启动app时间
     */
    protected void saveStartAppTime() {
        // 如果是第一次启动
        long startAppTime = mConfig.getStartAppTime();
        // Only the first recorded launch is kept; later calls leave the stored time alone, so
        // displayDelayAds always measures from first start.
        if (startAppTime == 0) {
            long currentTime = System.currentTimeMillis();
            mConfig.setStartAppTime(currentTime);
        }
    }

    /**
     * 启动程序多少时间后显示广告
     */
    protected boolean displayDelayAds() {
        // 启动时间
        long startAppTime = mConfig.getStartAppTime();
        // 当前毫秒
        long currentTime = System.currentTimeMillis();
        // 是否需要显示广告
        boolean displayAds = false;
        // 如果已过了允许展示广告的时间（48小时）
        if (currentTime - startAppTime > 172800000L) {
            // 172800000 = 48 × 3600 × 1000 ms. Saved at T, ads start only after T + 172800000
            // (strict >). If no time was ever saved the stored value is 0, the difference is the
            // full epoch millis, and ads are allowed.
            displayAds = true;
        }
        return displayAds;
    }

    /**
     * 关闭广告
     */
    public void blockAds() {
        // Logs the shared flag for debugging only; visibility depends on all three flags below.
        LogUtils.i(mTag, "mDisplayAds:" + mDisplayAds);
        // Layouts without an adsContainer view make this a no-op.
        FrameLayout container = findViewById(R.id.adsContainer);
        if (container != null) {
            // Uses the same three flags as the banner loader, so the container shows exactly when
            // banner loading would be allowed.
            if (mDisplayAds && mOnlineDisplayAds && mDisplayDelayAds) {
                container.setVisibility(View.VISIBLE);
            } else {
                container.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 显示{@link AlertDialog}
     *
     * @param title               标题
     * @param msg                 消息
     * @param positiveClickListener 点击确定监听器
     * @param negativeClickListener   点击取消监听器
     */
    protected void showDialog(String title, String msg, DialogInterface.OnClickListener positiveClickListener, DialogInterface.OnClickListener negativeClickListener) {
        // OK and Cancel labels are fixed; a null listener is passed straight to the builder.
        new AlertDialog.Builder(this).setDialogTitle(title).setDialogMessage(msg).setButton1(R.string.ok, positiveClickListener).setButton2(R.string.cancel, negativeClickListener).show();
    }

    /**
     * 显示{@link AlertDialog}
     *
     * @param title               标题
     * @param msg                 消息
     * @param positiveClickListener 点击确定监听器
     * @param negativeClickListener   点击取消监听器
     */
    protected void showDialog(int title, int msg, DialogInterface.OnClickListener positiveClickListener, DialogInterface.OnClickListener negativeClickListener) {
        new AlertDialog.Builder(this).setDialogTitle(title).setDialogMessage(msg).setButton1(R.string.ok, positiveClickListener).setButton2(R.string.cancel, negativeClickListener).show();
    }

    /**
     * 显示{@link AlertDialog}
     *
     * @param title               标题
     * @param msg                 消息
     * @param positiveClickListener 点击确定监听器
     * @param negativeClickListener   点击取消监听器
     */
    protected void showDialog(int title, int msg, int button1, int button2, DialogInterface.OnClickListener positiveClickListener, DialogInterface.OnClickListener negativeClickListener) {
        // Caller picks both labels; button1 always pairs with the positive listener and button2
        // with the negative one.
        new AlertDialog.Builder(this).setDialogTitle(title).setDialogMessage(msg).setButton1(button1, positiveClickListener).setButton2(button2, negativeClickListener).show();
    }

    /**
     * 显示{@link AlertDialog}
     *
     * @param title               标题
     * @param msg                 消息
     * @param positiveClickListener 点击确定监听器
     * @param negativeClickListener   点击取消监听器
     */
    protected void showDialog(String title, String msg, String button1, String button2, DialogInterface.OnClickListener positiveClickListener, DialogInterface.OnClickListener negativeClickListener) {
        new AlertDialog.Builder(this).setDialogTitle(title).setDialogMessage(msg).setButton1(button1, positiveClickListener).setButton2(button2, negativeClickListener).show();
    }

    @Override
    protected void onResume() {
        // Only delegates; subclasses may override with nothing extra to call.
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 屏蔽广告弹出菜单
     */
    protected void displayBlockAdsOptionsDialog() {
        // 选项
        String items[] = {
                this.getString(R.string.block_ads_option1, String.valueOf(mAdSpendAmount)),
                this.getString(R.string.block_ads_option2, String.valueOf(mAdAlwaysSpendAmount)),
                this.getString(R.string.how_to_get_points)
        };
        // 标题
        mTotalPoints = mPointsManager.queryPoints();
        // The balance is queried again first so the title shows current points, not the onCreate
        // snapshot.
        String title = this.getString(R.string.title_block_ads, String.valueOf(mTotalPoints));
        // 打开Dialog
        new AlertDialog.Builder(this).setDialogTitle(title).setDialogItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 如果选择暂时不显示广告
                if (which == 0) {
                    // 是否能关闭
                    boolean blockAds = spendScore(mAdSpendAmount);
                    // Temporary block: only the static flag is cleared, nothing is saved, so it
                    // lasts until the process ends.
                    if (blockAds) {
                        // 不显示广告
                        mDisplayAds = false;
                        // 关闭广告
                        blockAds();
                    }
                    // 如果选择永久屏蔽广告
                } else if (which == 1) {
                    // 是否能关闭
                    boolean block = spendScore(mAdAlwaysSpendAmount);
                    // Permanent block: the flag is also saved, so initAdsParams reads false from
                    // config on later launches.
                    if (block) {
                        // 不显示广告
                        mDisplayAds = false;
                        // 保存配置
                        mConfig.setAlwaysDisplayAds(mDisplayAds);
                        // 关闭广告
                        blockAds();
                    }
                    // 如果赚钱方式
                } else if (which == 2) {
                    // Third item spends nothing and only opens the help page.
                    help();
                }
            }
        }).show();
    }

    /**
     * 帮助
     */
    protected void help() {
        // Opens the bundled help page in BrowserActivity; the asset path matches the prefix
        // readAsset strips.
        BrowserActivity.open(this, "file:///android_asset/help/help.html", true, false, true, true);
    }

    /**
     * 消耗积分
     *
     * @param amount 消耗积分数
     */
    public boolean spendScore(int amount) {
        // 是否可以满足消耗条件
        boolean spend = false;
        // Compares against the cached balance, so spendPoints is called only when the cache covers
        // the amount. Example: cache 1.5, amount 2000 → no spend call, error dialog, returns
        // false.
        if (mTotalPoints >= amount) {
            spend = mPointsManager.spendPoints(amount);
        }
        // 提示
        if (spend) {
            // On success a toast confirms the spent amount; on failure the error dialog's OK leads
            // to the earn-points screen.
            this.toast(this.getBaseContext(), this.getString(R.string.block_ads_success, String.valueOf(amount)));
        } else {
            this.showDialog(R.string.error, R.string.points_not_enough, mOkMoneyListener, null);
        }
        // 更新总资产
        mTotalPoints = mPointsManager.queryPoints();
        // 提示当前积分
        this.toast(this.getBaseContext(), this.getString(R.string.my_points, String.valueOf(mTotalPoints)));
        // Callers clear the ad flags only when this returns true; the current-balance toast
        // appears either way.
        return spend;
    }

    /**
     * 点击赚钱的监听器
     */
    private DialogInterface.OnClickListener mOkMoneyListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Opens MyAppsActivity when OK is pressed in the not-enough-points dialog.
            MyAppsActivity.open(BaseActivity.this);
        }
    };

    /**
     * Toast显示
     */
    public static void toast(Context context, String message) {
        // A null context skips the toast without error.
        if (context != null) {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Toast显示
     */
    public static void toast(Context context, int messageId) {
        if (context != null) {
            Toast.makeText(context, messageId, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 显示内容字体尺寸对话框
     *
     * @param callback 回调
     */
    public void displayContentTextSizeOptionsDialog(final Callback callback) {
        // The saved index is read once when the dialog opens; clicks are compared against this
        // value.
        final int contentTextSizeIndex = mConfig.getContentTextSizeIndex();
        // 打开Dialog
        new AlertDialog.Builder(this).selectMode(true).setSelectIndex(contentTextSizeIndex).setDialogTitle(R.string.content_text_size).setDialogItems(R.array.content_text_size_options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Choosing the option already selected changes nothing; callback is called only on
                // a real change, so it must be non-null.
                if (contentTextSizeIndex != which) {
                    mConfig.setContentTextSizeIndex(which);
                    callback.callback();
                }
            }
        }).show();
    }

    /**
     * 创建快捷方式
     * @param enableAlert 是否开启对话框
     */
    protected void createShortCut(boolean enableAlert) {
        if (enableAlert) {
            // Slots are swapped: button1 shows Cancel with mCancelListener and button2 shows OK
            // with mOkListener.
            showDialog(R.string.create_shortcut_title, R.string.create_shortcut_message, R.string.cancel, R.string.ok, mCancelListener, mOkListener);
        } else {
            // Without the prompt the shortcut is created at once and the flag saved.
            createShortCut();
            mConfig.setCreateShortCut(true);
        }
    }

    /**
     * 确定创建快捷方式
     */
    private DialogInterface.OnClickListener mOkListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The shortcut is created before the flag is stored.
            createShortCut();
            // 设置为已创建
            mConfig.setCreateShortCut(true);
        }
    };

    /**
     * 取消创建快捷方式
     */
    private DialogInterface.OnClickListener mCancelListener = new DialogInterface.OnClickListener() {
        // Declining also stores the created flag, so the stored value is true whether or not a
        // shortcut was made.
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // 设置为已创建
            mConfig.setCreateShortCut(true);
        }
    };

    /**
     * 为应用创建快捷方式
     */
    private void createShortCut() {
        /*
         *  参数依次为 ：
         *  快捷方式在桌面上显示的名字
         *  快捷方式在桌面上显示的图标
         *  快捷方式跳转到哪一个界面
         */
        createShortCut(R.string.app_name, R.mipmap.ic_launcher, new Intent(this, LoadingActivity.class));
    }

    /**
     * 创建快捷方式
     */
    private void createShortCut(int nameId, int iconId, Intent intent) {
        // 快捷方式的名称
        String appName = this.getString(nameId);
        // 图标
        Bitmap icon = BitmapFactory.decodeResource(this.getResources(), iconId, null);
        // 增加快捷方式
        ShortcutUtils.addShortcut(this.getBaseContext(), appName, icon, intent);
    }

    /**
     * 分享app
     */
    protected void shareApp() {
        String url = mDownloadUrl;
        String title = this.getString(R.string.share_to);
        String subject = this.getString(R.string.share_app);
        // The message resource is formatted with mDownloadUrl, which is the remote value or its
        // default from initOnlineParams.
        String text = this.getString(R.string.share_app_message, url);
        ShareData data = new ShareData(0, title, subject, text, null);
        share(data);
    }

    /**
     * 调出输入法
     */
    protected void displayInputMethod() {
        // toggleSoftInput hides the keyboard if it is shown and shows it if hidden, so this opens
        // it only when it was closed.
        InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        // 调出输入法
        inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * 隐藏输入法
     */
    protected void hiddenInputMethod() {
        // Changes the window's soft-input mode, not the current state of a single view.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * 显示输入的错误信息
     */
    protected void displayInputError(EditText editText, int errorId) {
        // Focus first so the error popup attaches to this field.
        editText.requestFocus();
        String errorText = this.getString(errorId);
        ForegroundColorSpan fgcspan = new ForegroundColorSpan(Color.WHITE);
        SpannableStringBuilder ssbuilder = new SpannableStringBuilder(errorText);
        // White foreground over the whole message, from 0 to its length.
        ssbuilder.setSpan(fgcspan, 0, errorText.length(), 0);
        editText.setError(ssbuilder);
    }

    /**
     * 读取assets文件
     *
     * @param url 格式file:///android_asset/help/help.html
     */
    protected String readAsset(String url) {
        String data = null;
        if (!TextUtils.isEmpty(url)) {
            String file = url;
            String prefix = "file:///android_asset/";
            // 去掉前缀
            if (file.startsWith(prefix)) {
                file = file.substring(prefix.length());
            }
            // 读取文件
            try {
                InputStream in = this.getAssets().open(file);
                int length = in.available();
                byte[] read = new byte[length];
                in.read(read);
                in.close();
                // Bytes are decoded as UTF-8; an IOException or an empty url leaves the result
                // null.
                data = new String(read, "UTF-8");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    /**
     * 提示用户评价应用
     */
    public void evaluateApp(final Callback callback, final Callback complain) {
        evaluateApp(R.string.like_app_message, callback, complain);
    }

    /**
     * 提示用户评价应用
     */
    public void evaluateApp(final int resId, final Callback callback, final Callback complain) {
        evaluateApp(resId, R.string.encourage_label, R.string.complain_label, callback, complain);
    }

    /**
     * 提示用户评价应用
     */
    public void evaluateApp(final int resId, final int label1, final int label2, final Callback callback, final Callback complain) {
        // Labels are swapped into slots: label2 (complain by default) goes in button1 with the
        // complain callback, label1 in button2 with the encourage callback; either callback may be
        // null.
        showDialog(R.string.friend_hint, resId, label2, label1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 吐槽回调
                if (complain != null) {
                    complain.callback();
                }
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 鼓励回调
                if (callback != null) {
                    callback.callback();
                }
            }
        });
    }

    /**
     * 更新系统相册
     *
     * @param path 更新的目录或图片路径
     */
    protected void updatePhotos(String path) {
        // Wraps the path in a File and uses the File overload.
        updatePhotos(new File(path));
    }

    /**
     * 更新系统相册
     *
     * @param file 更新的目录或图片路径
     */
    protected void updatePhotos(File file) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(file);
        intent.setData(uri);
        sendBroadcast(intent);
    }

    /**
     * 分享
     *
     * @param data 分享数据
     */
    protected void share(final String data) {
        String title = this.getString(R.string.share_to);
        // The same string serves as both subject and text.
        ShareData shareData = new ShareData(0, title, data, data, null);
        share(shareData);
    }

    /**
     * 分享
     *
     * @param shareData 分享数据
     */
    public void share(ShareData shareData) {
        String tag = mTag + "_share";
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        // The per-activity tag lets a repeated share remove the open share dialog in the same
        // transaction.
        Fragment prev = mFragmentManager.findFragmentByTag(tag);
        if (prev != null) {
            // 先替换掉
            ft.remove(prev);
        }
        ShareFragment shareFragment = new ShareFragment();
        shareFragment.setArguments(shareData);
        // show adds the fragment under the tag and commits the transaction.
        shareFragment.show(ft, tag);
    }

    /**
     * 通过系统浏览器打开链接
     */
    protected void openBrowser(String url) {
        Uri myUri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, myUri);
        try {
            // Any failure, such as no app handling the URI, gives a toast instead of a crash.
            this.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            toast(this.getBaseContext(), R.string.open_failure);
        }
    }

    /**
     * 加载网页
     */
    protected void loadWeb(final WebView webView, final String url) {
        if (!TextUtils.isEmpty(url) && webView != null) {
            // The url argument is loaded as HTML markup, not fetched; the fixed base URL resolves
            // relative references and is also the history URL.
            webView.loadDataWithBaseURL("http://www.app-home.example", url, "text/html", "UTF-8", "http://www.app-home.example");
        }
    }

    /**
     * 保存图片到sdcard
     *
     * @param url 图片url
     */
    protected void saveImageToSdcard(final String url) {
        // 下载工具类
        DownloadUtils downloadUtils = DownloadUtils.getInstance(BaseActivity.this.getBaseContext());
        // 证书
        String sslUrl = NormalUtils.processSSL(url);
        // 图片名称
        String rename = downloadUtils.getNameByUrl(sslUrl);
        // The name comes from the SSL-processed url, then gets a timestamp prefix and an image
        // extension.
        rename = processName(rename);
        // 目录
        File root = NormalUtils.getImageRoot();
        // 重命名
        File imageFile = new File(root, rename);
        // 下载
        downloadUtils.download(sslUrl, imageFile, new DownloadUtils.Callback() {

            @Override
            public void onFailure(IOException ioException) {
                // Network or file errors and a failed response give the same failure toast.
                BaseActivity.this.toast(R.string.save_image_failure);
            }

            @Override
            public void onResponse(boolean successful) {
                if (successful) {
                    BaseActivity.this.toast(R.string.save_image_success);
                } else {
                    BaseActivity.this.toast(R.string.save_image_failure);
                }
            }
        });
    }

    /**
     * 生成图片文件名：加时间戳前缀，并补全图片扩展名
     */
    private String processName(String name) {
        // Examples: "Photo.PNG" → "<millis>_photo.png"; "pic" → "<millis>_pic.jpeg". Lowercasing
        // happens before the extension test, so upper-case extensions count.
        String temp = System.currentTimeMillis() + "_" + name;
        if (!TextUtils.isEmpty(temp)) {
            temp = temp.toLowerCase(Locale.CHINESE);
            boolean needHandle = !(temp.endsWith(".jpg") || temp.endsWith(".gif") || temp.endsWith(".png") || temp.endsWith(".bmp") || temp.endsWith(".jpeg"));
            if (needHandle) {
                temp += ".jpeg";
            }
        }
        return temp;
    }

    /**
     * 添加 用户协议 隐私政策 链接
     */
    protected void addPrivacyServicesLinks(TextView tv, int clickTxt) {
        final String text1 = getString(R.string.services_agreement);
        String text2 = getString(R.string.privacy_policy);
        // clickTxt must be a format resource with two placeholders, filled with the two link
        // texts.
        String finalText = getString(clickTxt, text1, text2);
        String[] linkTexts = {text1, text2};
        String uri1 = "http://www.sample-vendor.example/services_agreement.html?pck=net.cybelia.spring2011";
        String uri2 = "http://www.sample-vendor.example/privacy_policy.html?pck=net.cybelia.spring2011";
        String[] linksUris = {uri1, uri2};
        // The arrays pair by index: text i opens uri i.
        addLinks(tv, finalText, linkTexts, linksUris);
    }

    /**
     * 添加 个人信息收集清单 第三方SDK列表 链接
     */
    protected void addPersonThirdListLinks(TextView tv, int clickTxt) {
        final String personInfoList = getString(R.string.person_info_list);
        final String thirdSdkList = getString(R.string.third_sdk_list);
        String finalText = getString(clickTxt, personInfoList, thirdSdkList);
        String[] linkTexts = {personInfoList, thirdSdkList};
        String uri1 = "http://www.sample-vendor.example/person_info_list.html?pck=net.cybelia.spring2011";
        String uri2 = "http://www.sample-vendor.example/third_sdk_list.html?pck=net.cybelia.spring2011";
        String[] linksUris = {uri1, uri2};
        addLinks(tv, finalText, linkTexts, linksUris);
    }

    /**
     * APP ICP备案
     */
    protected void addAppIcpLinks(TextView tv) {
        final String text = getString(R.string.app_icp);
        // One link: the formatted text gets a single clickable span.
        String finalText = getString(R.string.app_icp_format, text);
        String[] linkTexts = {text};
        String uri1 = "http://beian.miit.gov.cn";
        String[] linksUris = {uri1};
        addLinks(tv, finalText, linkTexts, linksUris);
    }

    /**
     * 为文本添加链接
     */
    protected void addLinks(TextView tv, String finalText, String[] linkTexts, String[] linksUris) {
        // Null inputs or mismatched array lengths leave the TextView unchanged.
        if (finalText != null && linkTexts != null && linksUris != null && linkTexts.length == linksUris.length) {
            SpannableStringBuilder ssLink = new SpannableStringBuilder(finalText);
            int len = linkTexts.length;
            for (int i = 0; i < len; i++) {
                final String tag = linkTexts[i];
                final String link = linksUris[i];
                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        NormalUtils.openWeb(BaseActivity.this, tag, link, true);
                    }
                };
                // Only the first occurrence is linked, and each link text must appear in finalText
                // for the span range to be valid.
                int start = finalText.indexOf(tag);
                int end = start + tag.length();
                // Red colour span over the link text; the click span on the next line uses the
                // same range.
                ssLink.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red)), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                // False turns off the underline on the link.
                ssLink.setSpan(new Clickable(listener, false), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            tv.setText(ssLink);
            // Without LinkMovementMethod the ClickableSpans never get taps.
            tv.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * 自定义 ClickableSpan 实现跳转 和样式设置
     */
    protected static class Clickable extends ClickableSpan implements View.OnClickListener {
        // 点击监听器
        private View.OnClickListener mListener;
        // 是否需要设置下划线
        private boolean mUnderlineText = true;

        /**
         * The one-argument form keeps the underline.
         */
        public Clickable(View.OnClickListener l) {
            this(l, true);
        }

        public Clickable(View.OnClickListener l, boolean underlineText) {
            mListener = l;
            mUnderlineText = underlineText;
        }

        @Override
        public void onClick(View view) {
            // Taps on the span go to the stored listener.
            mListener.onClick(view);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // super applies the default link colour and underline first; the next line then sets
            // the underline per mUnderlineText.
            super.updateDrawState(ds);
            // 根据 mUnderlineText 设置：true有下划线，false无下划线
            ds.setUnderlineText(mUnderlineText);
        }
    }

    /**
     * 回调接口
     */
    public interface Callback {

        /**
         * Used by the text-size and rating dialogs to report the user's choice.
         */
        void callback();
    }

    /**
     * 快速显示Toast
     *
     * @param message 要显示的消息
     */
    protected void toast(String message) {
        // Uses the base context with no null check, unlike the static overloads.
        Toast.makeText(this.getBaseContext(), message, Toast.LENGTH_LONG).show();
    }

    /**
     * Toast显示
     *
     * @param resourceId 要显示资源的Id
     */
    protected void toast(int resourceId) {
        // Same as above with a string resource id.
        Toast.makeText(this.getBaseContext(), resourceId, Toast.LENGTH_LONG).show();
    }
}
