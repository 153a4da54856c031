/*
 * Runs the app's startup screen. On a first launch, when the instructions display is enabled, it
 * shows a dialog that cannot be cancelled, with tappable agreement and policy titles, and waits
 * for the user to agree or disagree. Agreeing runs agreePrivacyPolicy, which is also the direct
 * path on later launches. That method starts the ad SDK, may ask for permissions once, then either
 * fetches a splash ad into mContainer or waits DELAY_TIME before opening the main screen.
 * Alongside this it initializes UMConfigure, refreshes online config, saves the start time and,
 * when online, checks the server for a newer message.
 */
package net.cybelia.spring2011.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.util.AdError;
import com.umeng.commonsdk.UMConfigure;

import java.util.List;

import net.cybelia.spring2011.R;
import net.cybelia.spring2011.app.AlertDialog;
import net.cybelia.spring2011.bmob.Message;
import net.cybelia.spring2011.constant.Constants;
import net.cybelia.spring2011.litepal.LocalMessage;
import net.cybelia.spring2011.util.LogUtils;
import net.cybelia.spring2011.util.NetworkUtils;
import net.cybelia.spring2011.util.NormalUtils;
import net.cybelia.spring2011.util.OnlineConfigAgent;
import net.cybelia.spring2011.util.PermissionUtils;
import net.cybelia.spring2011.util.PointsManager;

import org.litepal.crud.DataSupport;

public class LoadingActivity extends BaseActivity implements SplashADListener {

    /**
     * Milliseconds to wait before opening the main screen when no splash ad is shown: 3000 ms,
     * that is 3 seconds.
     */
    private static final long DELAY_TIME = 3000;

    /**
     * 需要进行检测的权限数组
     */
    public static final String[] PERMISSIONS = {
    };

    /**
     * Request code checked in onRequestPermissionsResult; results carrying any other code are
     * ignored there.
     */
    public static final int PERMISSION_REQUEST_CODE = 8;

    private Handler mHandler = new Handler();
    private SplashAD mSplashAD;
    private FrameLayout mContainer;

    /**
     * Read from online config in onCreate, default false. When true, denied permissions lead to
     * explanation dialogs rather than simply going on to the splash.
     */
    private boolean mForceRequestPermission = false;

    /**
     * Stores the acceptance first so later launches skip the dialog, then continues down the same
     * path onCreate takes when acceptance is already stored.
     */
    private DialogInterface.OnClickListener mAgreeListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            mConfig.setAgreePrivacyPolicy(true);
            agreePrivacyPolicy();
        }
    };

    /**
     * Declining closes the screen before the ad SDK, permissions or splash are touched.
     */
    private DialogInterface.OnClickListener mDisagreeListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            finish();
        }
    };

    /**
     * Handles the up-front check in forced mode. Granted goes to the splash; denied once shows a
     * dialog offering to ask again; denied with "don't ask again" requests at once, so the answer
     * is then handled by mRequestPermissionCheckCallBack.
     */
    private PermissionUtils.PermissionCheckCallBack mCheckPermissionCheckCallBack = new PermissionUtils.PermissionCheckCallBack() {
        @Override
        public void onHasPermission() {
            loadSplashAD();
        }

        @Override
        public void onUserHasAlreadyTurnedDown(String... permission) {
            String message = PermissionUtils.getAllowAppPermissionMessage(getBaseContext(), permission);
            // A null message shows no dialog, and loadSplashAD is not called on this path.
            if (message != null) {
                showPermissionsDialog(message, R.string.allow_permission, mAllowListener);
            }
        }

        @Override
        public void onUserHasAlreadyTurnedDownAndDontAsk(String... permission) {
            PermissionUtils.requestMorePermissions(LoadingActivity.this, PERMISSIONS, PERMISSION_REQUEST_CODE);
        }
    };

    /**
     * Handles the answer to a forced request. It differs from the check callback only in the
     * "don't ask again" case: the system prompt will no longer appear, so it offers the app
     * settings page instead.
     */
    private PermissionUtils.PermissionCheckCallBack mRequestPermissionCheckCallBack = new PermissionUtils.PermissionCheckCallBack() {
        @Override
        public void onHasPermission() {
            loadSplashAD();
        }

        @Override
        public void onUserHasAlreadyTurnedDown(String... permission) {
            String message = PermissionUtils.getAllowAppPermissionMessage(getBaseContext(), permission);
            if (message != null) {
                showPermissionsDialog(message, R.string.allow_permission, mAllowListener);
            }
        }

        @Override
        public void onUserHasAlreadyTurnedDownAndDontAsk(String... permission) {
            String message = PermissionUtils.getOpenAppPermissionMessage(getBaseContext(), permission);
            if (message != null) {
                showPermissionsDialog(message, R.string.open_permission, mOpenListener);
            }
        }
    };

    /**
     * Asks again with the same request code so the answer lands in onRequestPermissionsResult once
     * more.
     */
    private DialogInterface.OnClickListener mAllowListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            PermissionUtils.requestMorePermissions(LoadingActivity.this, PERMISSIONS, PERMISSION_REQUEST_CODE);
        }
    };

    /**
     * Opens the settings page and closes this screen, so the app must be started again after
     * permissions are changed.
     */
    private DialogInterface.OnClickListener mOpenListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            PermissionUtils.openAppSetting(LoadingActivity.this);
            finish();
        }
    };

    /**
     * Cancelling either permission dialog closes the screen.
     */
    private DialogInterface.OnClickListener mCancelListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            finish();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);
        mContainer = findViewById(R.id.splashContainer);
        mForceRequestPermission = NormalUtils.getConfigParams("force_request_permission", false);
        // The instructions dialog appears only when Constants enables it and no acceptance is
        // stored; otherwise startup proceeds at once.
        if (!mConfig.getAgreePrivacyPolicy() && Constants.DISPLAY_USE_INSTRUCTIONS) {
            showUseInstructions();
        } else {
            agreePrivacyPolicy();
        }
    }

    /**
     * Fills a format resource with the app name and the two link titles, then marks each title in
     * the text as red and clickable.
     */
    private void showUseInstructions() {
        View layout = mLayoutInflater.inflate(R.layout.use_instructions, null, false);
        TextView text = layout.findViewById(R.id.textUseInstructions);
        final String servicesAgreement = getString(R.string.services_agreement);
        final String privacyPolicy = getString(R.string.privacy_policy);
        String useInstructions = getString(R.string.use_instructions, getString(R.string.app_name), servicesAgreement, privacyPolicy);
        SpannableStringBuilder builder = new SpannableStringBuilder(useInstructions);
        View.OnClickListener servicesAgreementListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NormalUtils.openWeb(LoadingActivity.this, servicesAgreement,
                        "http://www.app-docs.example/services_agreement.html?pck=net.cybelia.spring2011", true);
            }
        };
        View.OnClickListener privacyPolicyListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NormalUtils.openWeb(LoadingActivity.this, privacyPolicy,
                        "http://www.app-docs.example/privacy_policy.html?pck=net.cybelia.spring2011", true);
            }
        };
        // indexOf finds the first occurrence of the title, and the span covers the title's length
        // from there. For example, text "Read A and B" with title "A" gives start 5 and end 6.
        int servicesAgreementStart = useInstructions.indexOf(servicesAgreement);
        int servicesAgreementEnd = servicesAgreementStart + servicesAgreement.length();
        // The color span and the click span cover the same range. Their different flags only
        // matter if text is later inserted at the span edges, and this builder is not edited
        // afterwards.
        builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red)),
                servicesAgreementStart, servicesAgreementEnd, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        builder.setSpan(new Clickable(servicesAgreementListener, false),
                servicesAgreementStart, servicesAgreementEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        int privacyPolicyStart = useInstructions.indexOf(privacyPolicy);
        int privacyPolicyEnd = privacyPolicyStart + privacyPolicy.length();
        builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red)),
                privacyPolicyStart, privacyPolicyEnd, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        builder.setSpan(new Clickable(privacyPolicyListener, false),
                privacyPolicyStart, privacyPolicyEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        text.setText(builder);
        // Without LinkMovementMethod the TextView would not pass taps to the clickable spans.
        text.setMovementMethod(LinkMovementMethod.getInstance());
        // The dialog cannot be cancelled, so back or outside taps cannot dismiss it; only Disagree
        // or Agree moves on.
        new AlertDialog.Builder(this)
                .setDialogTitle(R.string.friend_hint)
                .setDialogView(layout)
                .setButton1(R.string.disagree, mDisagreeListener)
                .setButton2(R.string.agree, mAgreeListener)
                .setDialogCancelable(false)
                .show();
    }

    private void agreePrivacyPolicy() {
        // The start result is only logged; the permission and splash steps below run whether or
        // not it succeeded.
        GDTAdSdk.start(new GDTAdSdk.OnStartListener() {
            @Override
            public void onStartSuccess() {
                LogUtils.i(mTag, "onStartSuccess!");
            }

            @Override
            public void onStartFailed(Exception e) {
                LogUtils.i(mTag, "onStartFailed!");
            }
        });

        // The permission flow runs only when PermissionUtils.canMakeSmores() is true and
        // NormalUtils.isEmpty reports PERMISSIONS as not empty; otherwise it goes straight to the
        // splash.
        if (PermissionUtils.canMakeSmores() && !NormalUtils.isEmpty(PERMISSIONS)) {
            showRequestPermissions();
        } else {
            loadSplashAD();
        }

        // These calls run immediately after the permission or splash step is started, not after it
        // completes, because those calls return before any dialog answer or ad callback arrives.
        UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, null);
        OnlineConfigAgent.getInstance().updateOnlineConfig();
        saveStartAppTime();
        // The server is queried for a newer message only when a network connection is reported.
        if (NetworkUtils.isConnected(getBaseContext())) {
            checkNewOfMessage();
        }
    }

    /**
     * The request is made at most once ever. After the first request the flag is set, and later
     * launches go straight to the splash even if permissions were denied.
     */
    private void showRequestPermissions() {
        if (!mConfig.getAgreeRequestPermission()) {
            requestPermissions();
            // The flag is set as soon as the request is issued, before the user has answered.
            mConfig.setAgreeRequestPermission(true);
        } else {
            loadSplashAD();
        }
    }

    /**
     * Forced mode first checks the current state through the check callback. Otherwise it issues
     * the request directly, and startup continues when the answer arrives.
     */
    private void requestPermissions() {
        if (mForceRequestPermission) {
            PermissionUtils.checkMorePermissions(this, PERMISSIONS, mCheckPermissionCheckCallBack);
        } else {
            PermissionUtils.requestMorePermissions(this, PERMISSIONS, PERMISSION_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Non-forced mode ignores grantResults: whatever the user chose, the splash step follows.
        if (requestCode == PERMISSION_REQUEST_CODE) {
            if (mForceRequestPermission) {
                PermissionUtils.onRequestMorePermissionsResult(this, PERMISSIONS, mRequestPermissionCheckCallBack);
            } else {
                loadSplashAD();
            }
        }
    }


    /**
     * 显示提示对话框
     */
    private void showPermissionsDialog(String message, int positiveButtonResId, DialogInterface.OnClickListener positiveListener) {
        // Button1 always cancels, which closes the screen; Button2 runs the action supplied by the
        // caller.
        new AlertDialog.Builder(this)
                .setDialogTitle(R.string.request_permission_title)
                .setDialogMessage(message)
                .setButton1(R.string.cancel_permission, mCancelListener)
                .setButton2(positiveButtonResId, positiveListener)
                .setDialogCancelable(false)
                .show();
    }

    /**
     * Both mDisplayAds and mOnlineDisplayAds must be true to fetch an ad. fetchAdOnly loads the ad
     * without showing it; showing happens in onADLoaded.
     */
    private void loadSplashAD() {
        if (mDisplayAds && mOnlineDisplayAds) {
            mSplashAD = new SplashAD(this, "YOUR_SPLASH_POS_ID", this);
            if (mSplashAD != null) {
                mSplashAD.fetchAdOnly();
                LogUtils.i(mTag, mSplashAD.toString());
            }
        } else {
            openMainForDelayed();
        }
    }

    @Override
    public void onADClicked() {
        LogUtils.i(mTag, "onADClicked");
    }

    /**
     * When the ad is dismissed, the main screen opens right away, with no extra delay.
     */
    @Override
    public void onADDismissed() {
        LogUtils.i(mTag, "onADDismissed");
        openMain();
    }

    @Override
    public void onADPresent() {
        LogUtils.i(mTag, "onADPresent");
    }

    @Override
    public void onNoAD(AdError e) {
        LogUtils.i(mTag, "onNoAD");
        openMainForDelayed();
    }

    @Override
    public void onADTick(long millisUntilFinished) {
        LogUtils.i(mTag, "onADTick:" + millisUntilFinished);
    }

    @Override
    public void onADExposure() {
        LogUtils.i(mTag, "onADExposure");
    }

    @Override
    public void onADLoaded(long expireTimestamp) {
        LogUtils.i(mTag, "onADLoaded:" + expireTimestamp);
        // 广告已经加载成功，可以在此回调后进行广告展示
        mSplashAD.showAd(mContainer);
    }

    /**
     * The first time through, this awards 5 points and marks the new-user award. After that it
     * awards 1 point whenever getAwardPointsForSignIn allows it. Config flags change only when
     * awardPoints returns true, so a failed award is tried again on a later call.
     */
    protected void awardPointsForSignIn() {
        if (!mConfig.getAwardPointsForNewUser()) {
            if (PointsManager.getInstance().awardPoints(5)) {
                String message = getString(R.string.award_successfully, String.valueOf(5));
                toast(getBaseContext(), message);
                mConfig.setAwardPointsForSignIn();
                mConfig.setAwardPointsForNewUser(true);
            }
        } else {
            if (mConfig.getAwardPointsForSignIn()) {
                if (PointsManager.getInstance().awardPoints(1)) {
                    String message = getString(R.string.award_successfully, String.valueOf(1));
                    toast(getBaseContext(), message);
                    mConfig.setAwardPointsForSignIn();
                }
            }
        }
    }

    /**
     * Awards 1 point when the config allows it; the config flag is updated only after a successful
     * award.
     */
    protected void awardPointsForClickAds() {
        if (mConfig.getAwardPointsForClickAds()) {
            if (mConfig.getAwardPointsForClickAds()) {
                if (PointsManager.getInstance().awardPoints(1)) {
                    String message = getString(R.string.award_successfully, String.valueOf(1));
                    mConfig.setAwardPointsForClickAds();
                    toast(getBaseContext(), message);
                }
            }
        }
    }

    /**
     * Fetches the single most recently updated Message, sorted by updatedAt descending with a
     * limit of 1. If checkMessageUpdated reports its objectId as new, the id is stored and all
     * locally cached LocalMessage rows are deleted. Errors and empty results change nothing.
     */
    private void checkNewOfMessage() {
        BmobQuery<Message> query = new BmobQuery<>();
        query.order("-updatedAt");
        query.setLimit(1);
        query.findObjects(new FindListener<Message>() {
            @Override
            public void done(List<Message> object, BmobException e) {
                if (e == null) {
                    if (object != null && object.size() > 0) {
                        Message message = object.get(0);
                        if (message != null) {
                            String objectId = message.getObjectId();
                            boolean messageUpdated = mConfig.checkMessageUpdated(objectId);
                            if (messageUpdated) {
                                mConfig.setMessageUpdated(objectId);
                                deleteAllMessage();
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Returns the number of deleted rows, which the caller does not use.
     */
    private int deleteAllMessage() {
        return DataSupport.deleteAll(LocalMessage.class);
    }

    /**
     * 延迟一段时间后打开主界面。
     */
    private void openMainForDelayed() {
        // The task is posted on mHandler so that onDestroy can remove it before it runs.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                openMain();
            }
        }, DELAY_TIME);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A screen that is gone opens no main screen.
        mHandler.removeCallbacksAndMessages(null);
    }

    private void openMain() {
        MainActivity.open(this);
        finish();
    }


    /**
     * Back does nothing on this screen, so the startup flow cannot be skipped with it.
     */
    @Override
    public void onBackPressed() {
    }
}
