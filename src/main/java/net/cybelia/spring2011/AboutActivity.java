/*
 * Shows the about screen: onCreate fills the version line from the package info and points the
 * back button and six rows at one click handler, which branches on the view pressed. The rows open
 * a QR dialog, the market page, other screens or the help page, copy a fixed text, or run
 * BaseActivity's update check. Motion events on the logo are counted in two fields. When the count
 * fills within three seconds of its first event, a toast shows the channel meta-data value.
 */
package net.cybelia.spring2011;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.cybelia.spring2011.app.AlertDialog;
import net.cybelia.spring2011.util.ClipboardUtils;
import net.cybelia.spring2011.util.NormalUtils;

public class AboutActivity extends BaseActivity implements View.OnClickListener,
        View.OnTouchListener {

    /**
     * Manifest meta-data key whose value the logo-touch toast shows.
     */
    private static final String UMENG_CHANNEL           = "UMENG_CHANNEL";
    /**
     * Number of logo motion events counted before the timing check runs; each event the listener
     * receives counts (down, move, up), not just taps.
     */
    private static final int    MAX_TOUCH_TIMES         = 8;
    /**
     * Window in milliseconds, measured from the first counted event, within which the count must
     * fill.
     */
    private static final int    MAX_TIME                = 3000;
    private TextView            mTextVersion;
    private TextView            mTextTitle;
    private ImageButton         mBtnBack;
    private LinearLayout        mGroupQR;
    private ImageView           mAppLogo;
    private LinearLayout        mGroupStar;
    private LinearLayout        mGroupMore;
    private LinearLayout        mGroupHelp;
    private LinearLayout        mGroupCommunication;
    private LinearLayout        mGroupVersion;
    /**
     * Start time of the current count; 0 means no count is running, so the next event records the
     * time.
     */
    private long                mTouchTime              = 0;
    private int                 mTimes                  = 0;

    /**
     * Puts a fixed text on the clipboard and confirms with the have_copied toast.
     */
    private void copyQQ() {
        ClipboardUtils.copy(getBaseContext(), "bbs.huluxia.com");
        toast(getBaseContext(), R.string.have_copied);
    }

    /**
     * Returns null when the package lookup fails or the key has no string value.
     */
    private String getMetaData(final String key) {
        String value = null;

        try {
            // GET_META_DATA is needed for the returned info to carry the meta-data bundle.
            final ApplicationInfo appInfo = getPackageManager()
                    .getApplicationInfo(getPackageName(),
                            PackageManager.GET_META_DATA);

            if (appInfo != null) {
                value = appInfo.metaData.getString(key);
            }
        } catch (final PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return value;
    }

    private void qrCode() {
        new AlertDialog.Builder(this).setDialogTitle(R.string.qr_download)
                .setDialogView(R.layout.qr_code).show();

    }

    /**
     * Builds "UMENG_CHANNEL:<value>"; the value prints as "null" when getMetaData finds nothing.
     */
    private void toast() {
        final StringBuffer sb = new StringBuffer();
        sb.append(UMENG_CHANNEL + ":" + getMetaData(UMENG_CHANNEL));

        toast(getBaseContext(), sb.toString());
    }

    @Override
    public void onClick(final View view) {
        // Views are matched by reference against the fields set in onCreate; any other view is
        // ignored.
        if (mBtnBack == view) {
            finish();
        } else if (mGroupQR == view) {
            qrCode();
        } else if (mGroupStar == view) {
            NormalUtils
                    .searchAppFromMarket(getBaseContext(), PACKAGE_SPRING2011);
        } else if (mGroupMore == view) {
            final Intent intent = new Intent(this, MyAppsActivity.class);
            startActivity(intent);
        } else if (mGroupHelp == view) {
            BrowserActivity.openUrl(this, HELP_URL, true, true);
        } else if (mGroupCommunication == view) {
            copyQQ();
        } else if (mGroupVersion == view) {
            checkUpdate();
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_about);

        mTextVersion = (TextView) findViewById(R.id.textVersion);
        mTextTitle = (TextView) findViewById(R.id.textTitle);
        mBtnBack = (ImageButton) findViewById(R.id.btnBack);
        mAppLogo = (ImageView) findViewById(R.id.appLogo);
        mGroupQR = (LinearLayout) findViewById(R.id.groupQR);

        mGroupStar = (LinearLayout) findViewById(R.id.groupStar);
        mGroupMore = (LinearLayout) findViewById(R.id.groupMore);
        mGroupHelp = (LinearLayout) findViewById(R.id.groupHelp);
        mGroupCommunication = (LinearLayout) findViewById(R.id.groupCommunication);
        mGroupVersion = (LinearLayout) findViewById(R.id.groupVersion);

        final PackageManager packageManager = getPackageManager();
        try {
            final PackageInfo packageInfo = packageManager
                    .getPackageInfo(getPackageName(), 0);
            final String versionName = packageInfo.versionName;

            // Fills the version name into the app_version format string; if the package can't be
            // found, the line is hidden instead.
            mTextVersion.setText(getString(R.string.app_version, versionName));
            mTextVersion.setVisibility(View.VISIBLE);
        } catch (final PackageManager.NameNotFoundException e) {
            mTextVersion.setVisibility(View.GONE);
            e.printStackTrace();
        }

        mTextTitle.setText(R.string.about);
        // Only the logo gets the touch listener; the other rows use click handling.
        mAppLogo.setOnTouchListener(this);

        mBtnBack.setOnClickListener(this);
        mGroupQR.setOnClickListener(this);
        mGroupStar.setOnClickListener(this);
        mGroupMore.setOnClickListener(this);
        mGroupHelp.setOnClickListener(this);
        mGroupCommunication.setOnClickListener(this);
        mGroupVersion.setOnClickListener(this);
    }

    @Override
    public boolean onTouch(final View v, final MotionEvent event) {

        // Trace from a fresh start: events 1 to 8 see mTimes 0 to 7, and the first one stores the
        // time. Event 9 sees mTimes 8, toasts if it came at most 3000 ms after event 1, then
        // resets. Because mTimes is incremented after the reset, the next run starts at 1 and
        // needs one event fewer.
        if (mTimes < MAX_TOUCH_TIMES) {
            if (mTouchTime == 0) {
                mTouchTime = System.currentTimeMillis();
            }
        } else {
            final long elapsed = System.currentTimeMillis() - mTouchTime;
            if (elapsed <= MAX_TIME) {
                toast();
            }

            // Clearing the time lets the next event open a new window, whether or not this run was
            // fast enough.
            mTouchTime = 0;
            mTimes = 0;
        }

        mTimes++;
        // Returning false leaves the event unconsumed, so the view still handles it.
        return false;
    }
}
