/*
 * Hidden diagnostics screen listing the channel, ad flags, bundled SDK versions, the online-config
 * refresh interval and the raw online-config parameters. The list stays hidden until the channel
 * label is tapped enough times quickly. initView builds DeveloperOption entries, inflates a row
 * for each and adds its TextView to the group; only the config row is clickable, and it copies its
 * text. onTouch turns touches on the channel label into clicks, which feed the counter in
 * displayDeveloperOptions. Once shown, the list stays visible for the life of the activity.
 */
package net.cybelia.spring2011.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qq.e.comm.managers.status.SDKStatus;

import java.util.ArrayList;
import java.util.List;

import net.cybelia.spring2011.R;
import net.cybelia.spring2011.util.ClipboardUtils;
import net.cybelia.spring2011.util.NormalUtils;
import net.cybelia.spring2011.util.OnlineConfigAgent;

/**
 * 内测选项。
 */
public class DeveloperOptionsActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {
    /**
     * Tap threshold and time window for revealing the options; the window is measured from the
     * first tap of a round.
     */
    private static final int MAX_TOUCH_TIMES = 18;
    private static final long MAX_TIME = 5 * 1000;

    /**
     * View id that marks the online-config row; every other row uses View.NO_ID.
     */
    private static final int ID_ONLINE_CONFIG = 10000;

    private TextView mTextTitle;
    private ImageButton mBtnBack;

    private TextView mTextChannel;
    private LinearLayout mGroupDeveloperOptions;

    private LayoutInflater mLayoutInflater;

    /**
     * Once true, further taps on the channel label are ignored.
     */
    private boolean mAlreadyDisplay = false;

    /**
     * Start time of the current tap round; 0 means no round has started.
     */
    private long mTouchTime = 0L;
    private int mTimes = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_developer_options);

        mLayoutInflater = LayoutInflater.from(this);

        mTextTitle = findViewById(R.id.textTitle);
        mBtnBack = findViewById(R.id.btnBack);

        mTextChannel = findViewById(R.id.textChannel);
        mGroupDeveloperOptions = findViewById(R.id.groupDeveloperOptions);

        // Hidden until the tap sequence in displayDeveloperOptions succeeds.
        mGroupDeveloperOptions.setVisibility(View.GONE);

        mBtnBack.setOnClickListener(this);
        mTextChannel.setOnClickListener(this);
        // Both listeners are needed: onTouch consumes the touch and calls performClick itself,
        // which is what reaches onClick.
        mTextChannel.setOnTouchListener(this);

        mTextTitle.setText(R.string.developer_options);

        initView();
    }

    private void initView() {
        String channelName = NormalUtils.getChannel(getBaseContext());
        if (TextUtils.isEmpty(channelName)) {
            channelName = "unknown";
        }
        mTextChannel.setText(getString(R.string.channel_format, channelName));

        List<DeveloperOption> developerOptions = new ArrayList<>();

        // block_ads
        String blockAdsName = getString(R.string.block_ads_format, "block_ads27");

        developerOptions.add(new DeveloperOption(View.NO_ID, blockAdsName));

        // display_ads
        String displayAdsName = getString(R.string.display_ads_format, String.valueOf(mDisplayAds));

        developerOptions.add(new DeveloperOption(View.NO_ID, displayAdsName));

        // online_display_ads
        String onlineDisplayAdsName = getString(R.string.online_display_ads_format, String.valueOf(mOnlineDisplayAds));

        developerOptions.add(new DeveloperOption(View.NO_ID, onlineDisplayAdsName));

        // online_display_native_ads
        String onlineDisplayNativeAdsName = getString(R.string.online_display_native_ads_format, String.valueOf(mOnlineDisplayNativeAds));

        developerOptions.add(new DeveloperOption(View.NO_ID, onlineDisplayNativeAdsName));

        // display_delay_ads
        String displayDelayAdsName = getString(R.string.display_delay_ads_format, String.valueOf(mDisplayDelayAds));

        developerOptions.add(new DeveloperOption(View.NO_ID, displayDelayAdsName));

        // bmob_sdk_version
        String bmobSdkVersionName = getString(R.string.bmob_sdk_version_format, "v3.8.16");

        developerOptions.add(new DeveloperOption(View.NO_ID, bmobSdkVersionName));

        // umeng_sdk_version
        String umengSdkVersionName = getString(R.string.umeng_sdk_version_format, "9.8.8");

        developerOptions.add(new DeveloperOption(View.NO_ID, umengSdkVersionName));

        // gdt_sdk_version
        String gdtSdkVersionName = getString(R.string.gdt_sdk_version_format, SDKStatus.getIntegrationSDKVersion());

        developerOptions.add(new DeveloperOption(View.NO_ID, gdtSdkVersionName));

        // online_config_update_interval
        long intervalLong = OnlineConfigAgent.getInstance().getOnlineConfigUpdateInterval();
        // formatInterval treats this value as milliseconds.
        String intervalString = formatInterval(intervalLong);

        String onlineConfigIntervalName = getString(R.string.online_config_update_interval_format, intervalString);

        developerOptions.add(new DeveloperOption(View.NO_ID, onlineConfigIntervalName));

        // OnlineConfig
        String onlineConfigParams = OnlineConfigAgent.getInstance().getConfigParams();
        // The raw parameter row appears only when the agent returns non-empty text.
        if (!TextUtils.isEmpty(onlineConfigParams)) {
            developerOptions.add(new DeveloperOption(ID_ONLINE_CONFIG, onlineConfigParams));
        }

        for (final DeveloperOption developerOption : developerOptions) {
            if (developerOption != null) {
                int id = developerOption.getId();
                final String name = developerOption.getName();

                // Passing the group as parent without attaching gives the row the group's layout
                // params.
                View view = mLayoutInflater.inflate(R.layout.developer_option_item,
                        mGroupDeveloperOptions, false);
                TextView textDeveloperOption = view.findViewById(R.id.textDeveloperOption);

                // Each row's id comes from its option: NO_ID for plain rows, ID_ONLINE_CONFIG for
                // the config row.
                textDeveloperOption.setId(id);
                textDeveloperOption.setText(name);

                if (ID_ONLINE_CONFIG == id) {
                    textDeveloperOption.setClickable(true);
                    textDeveloperOption.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // name is captured as final, so each listener copies its own row's
                            // text.
                            ClipboardUtils.copy(getBaseContext(), name);
                            toast(R.string.copy_success);
                        }
                    });
                }

                mGroupDeveloperOptions.addView(textDeveloperOption);
            }
        }
    }

    /**
     * In the first round, tap 1 records the time and taps 1 to 18 raise mTimes to 18. Tap 19
     * checks whether at most 5000 ms have passed since tap 1; if so the list is shown, and either
     * way the round resets.
     */
    private void displayDeveloperOptions() {
        if (!mAlreadyDisplay) {
            if (mTimes < MAX_TOUCH_TIMES) {
                if (mTouchTime == 0L) {
                    mTouchTime = System.currentTimeMillis();
                }
            } else {
                // The round resets whether or not it was fast enough.
                long intervalTime = System.currentTimeMillis() - mTouchTime;
                if (intervalTime <= MAX_TIME) {
                    mGroupDeveloperOptions.setVisibility(View.VISIBLE);
                    mAlreadyDisplay = true;
                }

                // 重置时间
                mTimes = 0;
                mTouchTime = 0L;
            }

            // This also runs after a reset, so the next round starts at 1 with no start time. That
            // round's first tap records the time, and the check comes after 18 taps instead of 19.
            mTimes += 1;
        }
    }

    /**
     * Picks the largest unit the value reaches and truncates by integer division. For example,
     * 90,000 ms is at least a minute but under an hour, so 90000/60000 gives "1m"; 59,999 gives
     * "59s"; negative values give "0s".
     */
    private static String formatInterval(long interval) {
        String formatInterval;

        long secondUnit = 1000;
        long minuteUnit = 60 * secondUnit;
        long hourUnit = 60 * minuteUnit;
        long dayUnit = 24 * hourUnit;

        if (interval < 0) {
            formatInterval = "0s";
        } else if (interval < minuteUnit) {
            interval = interval / secondUnit;

            formatInterval = interval + "s";
        } else if (interval < hourUnit) {
            interval = interval / minuteUnit;

            formatInterval = interval + "m";
        } else if (interval < dayUnit) {
            interval = interval / hourUnit;

            formatInterval = interval + "h";
        } else {
            interval = interval / dayUnit;

            formatInterval = interval + "d";
        }

        return formatInterval;
    }

    @Override
    public void onClick(View v) {
        if (v == mBtnBack) {
            finish();
        } else if (v == mTextChannel) {
            displayDeveloperOptions();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true consumes every touch, so the view's own click handling doesn't run;
        // calling performClick on ACTION_UP gives exactly one onClick per tap.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            v.performClick();
        }
        return true;
    }

    public final static void open(Context context) {
        // No extras are passed; all content is computed in initView.
        Intent intent = new Intent(context, DeveloperOptionsActivity.class);

        context.startActivity(intent);
    }

    /**
     * Holds a row's view id and text; initView reads it only through the getters.
     */
    private static final class DeveloperOption {
        private int id;
        private String name;

        public DeveloperOption(int id, String name) {
            this.id = id;
            this.name = name;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return "DeveloperOption{" +
                    "id=" + id +
                    ", name='" + name + '\'' +
                    '}';
        }
    }
}
