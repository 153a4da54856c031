/*
 * Builds the About screen: onCreate binds the layout's views, registers this activity as click and
 * touch listener, fills the privacy, third-party list and AppIcp link texts, then initView decides
 * the version text and which optional rows are visible. A single onClick dispatches on view
 * identity to back, market, recommend, help, clipboard, update, web and developer-option actions.
 * Logo taps travel onTouch, then onClick, then displayDeveloperOptions, which counts them in
 * mTimes and mTouchTime to reveal a hidden row. Permission results are handed to the
 * PermissionAgent created in onCreate.
 */
package net.cybelia.spring2011.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import net.cybelia.spring2011.R;
import net.cybelia.spring2011.constant.Constants;
import net.cybelia.spring2011.permission.PermissionAgent;
import net.cybelia.spring2011.update.AppUpdateAgent;
import net.cybelia.spring2011.util.ClipboardUtils;
import net.cybelia.spring2011.util.NormalUtils;

public class AboutActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {

    private TextView mTextTitle;
    private TextView mTextIntroduction;
    private TextView mTextVersion;
    private TextView mTextLikeApp;
    private TextView mTextCommunication;
    private TextView mTextHelp;
    private TextView mTextRecommend;
    private TextView mTextDeveloperOptions;
    private TextView mTextPrivacyServices;
    private TextView mTextPersonThirdList;
    private TextView mTextAppIcp;
    private ImageButton mBtnBack;
    private ImageView mAppLogo;
    /**
     * Once true, displayDeveloperOptions does nothing more, so the revealed row stays visible for
     * the life of this activity instance.
     */
    private boolean mAlreadyDisplay = false;

    private static final int MAX_TOUCH_TIMES = 18;
    private static final long MAX_TIME = 5000;

    /**
     * Never reassigned in this class, so initView always shows the AppIcp row.
     */
    private boolean mDisplayAppIcp = true;

    /**
     * Zero means no timing window is open; otherwise it holds the wall-clock millis of the first
     * counted logo tap.
     */
    private long mTouchTime = 0;
    private int mTimes = 0;

    private PermissionAgent mPermissionAgent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        mTextVersion = findViewById(R.id.textVersion);
        mTextTitle = findViewById(R.id.textTitle);
        mTextIntroduction = findViewById(R.id.textIntroduction);
        mBtnBack = findViewById(R.id.btnBack);
        mAppLogo = findViewById(R.id.appLogo);
        mTextLikeApp = findViewById(R.id.textLikeApp);
        mTextRecommend = findViewById(R.id.textRecommend);
        mTextHelp = findViewById(R.id.textHelp);
        mTextDeveloperOptions = findViewById(R.id.textDeveloperOptions);
        mTextCommunication = findViewById(R.id.textCommunication);
        mTextPrivacyServices = findViewById(R.id.textPrivacyServices);
        mTextPersonThirdList = findViewById(R.id.textPersonThirdList);
        mTextAppIcp = findViewById(R.id.textAppIcp);
        // The logo gets both listeners; onTouch consumes every touch event, so its click listener
        // fires only through the performClick call in onTouch.
        mAppLogo.setOnTouchListener(this);
        mBtnBack.setOnClickListener(this);
        mTextLikeApp.setOnClickListener(this);
        mTextRecommend.setOnClickListener(this);
        mTextHelp.setOnClickListener(this);
        mTextDeveloperOptions.setOnClickListener(this);
        mAppLogo.setOnClickListener(this);
        mTextCommunication.setOnClickListener(this);
        mTextVersion.setOnClickListener(this);
        mTextIntroduction.setOnClickListener(this);
        mTextTitle.setText(R.string.about);
        mPermissionAgent = PermissionAgent.create(this);
        addPrivacyServicesLinks(mTextPrivacyServices, R.string.about_privacy_services_format);
        addPersonThirdListLinks(mTextPersonThirdList, R.string.about_person_third_list_format);
        addAppIcpLinks(mTextAppIcp);
        this.initView();
    }

    private void initView() {
        String versionName = NormalUtils.getAppVersionName(this.getBaseContext());
        if (!TextUtils.isEmpty(versionName)) {
            mTextVersion.setText(getString(R.string.app_version, versionName));
            mTextVersion.setVisibility(View.VISIBLE);
        } else {
            mTextVersion.setVisibility(View.GONE);
        }
        // The recommend row needs both the inherited mOnlineDisplayAds flag and the compile-time
        // constant; either being false hides it.
        if (mOnlineDisplayAds && Constants.DISPLAY_RECOMMEND_APPS) {
            mTextRecommend.setVisibility(View.VISIBLE);
        } else {
            mTextRecommend.setVisibility(View.GONE);
        }
        if (mOnlineDisplayAds && Constants.DISPLAY_APP_INSTRUCTIONS) {
            mTextIntroduction.setVisibility(View.VISIBLE);
        } else {
            mTextIntroduction.setVisibility(View.GONE);
        }
        // Developer options always start hidden; only a successful tap sequence in
        // displayDeveloperOptions makes them visible.
        mTextDeveloperOptions.setVisibility(View.GONE);
        mTextAppIcp.setVisibility(mDisplayAppIcp ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Views are matched by reference, because every registered view shares this one listener.
        if (mBtnBack == v) {
            finish();
        } else if (mTextLikeApp == v) {
            NormalUtils.installAppOnMarket(this, "net.cybelia.spring2011");
        } else if (mTextRecommend == v) {
            MyAppsActivity.open(this);
        } else if (mTextHelp == v) {
            help();
        } else if (mTextCommunication == v) {
            copyQQ();
        } else if (mTextVersion == v) {
            AppUpdateAgent.forceUpdate(this);
        } else if (mTextDeveloperOptions == v) {
            DeveloperOptionsActivity.open(this);
        } else if (mAppLogo == v) {
            this.displayDeveloperOptions();
        } else if (mTextIntroduction == v) {
            NormalUtils.openWeb(this, null, "http://www.app-intro.example/spring2011.html", true);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the request code is forwarded; the permissions and grantResults arrays are not
        // passed on.
        this.mPermissionAgent.onRequestPermissionsResult(requestCode);
    }

    private void copyQQ() {
        String qq = "123456789";
        ClipboardUtils.copy(getBaseContext(), qq);
        toast(getBaseContext(), R.string.copy_success);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The click is raised manually on finger-up, so each complete gesture yields one onClick;
        // returning true for every action keeps the view's own click handling from also firing.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            v.performClick();
        }
        return true;
    }

    // Reveals the developer options entry after MAX_TOUCH_TIMES taps on the logo within MAX_TIME.
    private void displayDeveloperOptions() {
        if (!mAlreadyDisplay) {
            // Taps are only counted until mTimes reaches 18: taps 1 to 18 see mTimes 0 to 17, and
            // the check runs on the 19th tap.
            if (mTimes < MAX_TOUCH_TIMES) {
                if (mTouchTime == 0) {
                    mTouchTime = System.currentTimeMillis();
                }
            } else {
                // Elapsed time is measured from the first counted tap, so 19 taps spanning 4000 ms
                // reveal the row, while 6000 ms does not.
                if (System.currentTimeMillis() - mTouchTime <= MAX_TIME) {
                    mTextDeveloperOptions.setVisibility(View.VISIBLE);
                    mAlreadyDisplay = true;
                }
                // The reset happens whether or not the window was met; the mTimes++ below then
                // leaves the counter at 1, and mTouchTime restarts on the next tap.
                mTimes = 0;
                mTouchTime = 0;
            }
            mTimes++;
        }
    }

    /**
     * Starts this screen with an explicit intent carrying no extras, so onCreate needs no input.
     */
    public static void open(Context context) {
        Intent intent = new Intent(context, AboutActivity.class);
        context.startActivity(intent);
    }
}
