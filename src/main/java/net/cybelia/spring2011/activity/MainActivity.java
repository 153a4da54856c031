/*
 * Hosts the main screen: a ViewPager with one hot-list fragment and three category fragments, each
 * built from its own XML resource, kept in step with a RadioGroup of tab buttons. Checking a tab
 * moves the pager, and selecting a page checks the matching button; the ITEM_ID constants are the
 * positions shared by both directions. The screen also sets up a popup menu and a search button,
 * and starts an update check and NotifyService. Back may show a rating prompt once per screen
 * instance before requiring a double press to exit.
 */
package net.cybelia.spring2011.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import net.cybelia.spring2011.NotifyService;
import net.cybelia.spring2011.R;
import net.cybelia.spring2011.app.PopupMenu;
import net.cybelia.spring2011.fragment.CategoryFragment;
import net.cybelia.spring2011.fragment.HotFragment;
import net.cybelia.spring2011.notification.AbstractNotification;
import net.cybelia.spring2011.permission.PermissionAgent;
import net.cybelia.spring2011.update.AppUpdateAgent;
import net.cybelia.spring2011.util.NormalUtils;

public class MainActivity extends BaseActivity implements ViewPager.OnPageChangeListener, RadioGroup.OnCheckedChangeListener, View.OnClickListener {

    /**
     * Pager positions; these must match the order in which fragments are added to mBodyFragments
     * in onCreate.
     */
    private static final int ITEM_ID_HOT = 0;
    private static final int ITEM_ID_FESTIVAL = 1;
    private static final int ITEM_ID_COMMON = 2;
    private static final int ITEM_ID_OTHER = 3;

    /**
     * Ids passed to PopupMenu.addItem and compared against the click id. Only four of them are
     * added in initMenu.
     */
    private static final int ID_FEEDBACK = 1;
    private static final int ID_RECOMMEND = 2;
    private static final int ID_BLOCK_ADS = 3;
    private static final int ID_SHARE_APP = 4;
    private static final int ID_LIKE_APP = 5;
    private static final int ID_ABOUT = 6;

    private RadioButton mBtnHot;
    private RadioButton mBtnFestival;
    private RadioButton mBtnCommon;
    private RadioButton mBtnOther;
    private ViewPager mBodyPager;
    private RadioGroup mGroupTabs;
    private ArrayList<Fragment> mBodyFragments;
    private ImageButton mBtnMenu;
    private TextView mBtnSearch;
    private PopupMenu mPopupMenu;
    private MainFragmentPagerAdapter mBodyPagerAdapter;
    private PermissionAgent mPermissionAgent;

    /**
     * Time of the last back press that showed the exit toast; 0 means there has been none yet.
     */
    private long mExitTime = 0;

    /**
     * Limits the rating prompt to once per instance of this screen; a recreated activity starts
     * again at false.
     */
    private boolean mRatingPromptShown = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mBtnHot = findViewById(R.id.btnHot);
        mBtnFestival = findViewById(R.id.btnFestival);
        mBtnCommon = findViewById(R.id.btnCommon);
        mBtnOther = findViewById(R.id.btnOther);

        mBodyPager = findViewById(R.id.bodyPager);
        mGroupTabs = findViewById(R.id.groupTabs);
        mBtnMenu = findViewById(R.id.btnMenu);
        mBtnSearch = findViewById(R.id.btnSearch);
        mBtnMenu.setOnClickListener(this);
        mBtnSearch.setOnClickListener(this);
        mGroupTabs.setOnCheckedChangeListener(this);

        // The checked-change listener is already attached, so this also calls onCheckedChanged
        // with btnHot.
        mBtnHot.setChecked(true);
        mPermissionAgent = PermissionAgent.create(this);

        HotFragment hotFragment = new HotFragment();
        CategoryFragment festivalFragment = new CategoryFragment();
        festivalFragment.setArguments(R.xml.festivals);
        CategoryFragment commonFragment = new CategoryFragment();
        commonFragment.setArguments(R.xml.common);
        CategoryFragment otherFragment = new CategoryFragment();
        otherFragment.setArguments(R.xml.other);

        // The add order sets the pager positions: 0 hot, 1 festival, 2 common, 3 other. These
        // match the ITEM_ID constants.
        mBodyFragments = new ArrayList<>(4);
        mBodyFragments.add(hotFragment);
        mBodyFragments.add(festivalFragment);
        mBodyFragments.add(commonFragment);
        mBodyFragments.add(otherFragment);

        // A limit equal to the page count (4) keeps every page alive while swiping, instead of
        // tearing pages down and rebuilding them.
        mBodyPager.setOffscreenPageLimit(mBodyFragments.size());
        // The adapter reads mBodyFragments, so the list must be filled before the adapter is set.
        mBodyPagerAdapter = new MainFragmentPagerAdapter(mFragmentManager);
        mBodyPager.setAdapter(mBodyPagerAdapter);
        mBodyPager.addOnPageChangeListener(this);

        initMenu();

        AppUpdateAgent.update(this, true);
        recordStartAppTime();
        NotifyService.open(this);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes the reminder notification when the main screen opens.
        notificationManager.cancel(AbstractNotification.NOTIFICATION_ID);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mBodyPager.removeOnPageChangeListener(this);
        mDisplayAds = true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        mPermissionAgent.onRequestPermissionsResult(requestCode);
    }

    /**
     * Stores the first start time only while the version is unrated and no time is stored yet; 0
     * counts as unset. displayForceRating measures elapsed time from this value.
     */
    private void recordStartAppTime() {
        boolean hasEvaluate = mConfig.getLikeAppOfVersion();
        if (!hasEvaluate) {
            long startAppVersionTime = mConfig.getStartAppVersionTime();
            if (startAppVersionTime == 0) {
                long currentTime = System.currentTimeMillis();
                mConfig.setStartAppVersionTime(currentTime);
            }
        }
    }

    private void createShortCut() {
        boolean createdShortCut = mConfig.getCreateShortCut();
        if (!createdShortCut) {
            createShortCut(false);
        }
    }

    private void initMenu() {
        mPopupMenu = new PopupMenu(this);
        mPopupMenu.addItem(ID_LIKE_APP, R.drawable.ic_menu_like_app, R.string.like_app);
        mPopupMenu.addItem(ID_FEEDBACK, R.drawable.ic_menu_feedback, R.string.feedback);
        mPopupMenu.addItem(ID_SHARE_APP, R.drawable.ic_menu_share, R.string.share_app);
        mPopupMenu.addItem(ID_ABOUT, R.drawable.ic_menu_about, R.string.about);
        mPopupMenu.setOnItemClickListener(mPopupMenuClickListener);
    }

    private AdapterView.OnItemClickListener mPopupMenuClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            // The branches compare the click id against the ids given to addItem. The menu is
            // dismissed after any click, including one that matches no branch.
            if (ID_FEEDBACK == id) {
                NormalUtils.openFeedback(MainActivity.this);
            } else if (ID_RECOMMEND == id) {
                MyAppsActivity.open(MainActivity.this);
            } else if (ID_BLOCK_ADS == id) {
                displayBlockAdsOptionsDialog();
            } else if (ID_SHARE_APP == id) {
                shareApp();
            } else if (ID_LIKE_APP == id) {
                NormalUtils.installAppOnMarket(MainActivity.this, "net.cybelia.spring2011");
            } else if (ID_ABOUT == id) {
                AboutActivity.open(MainActivity.this);
            }
            mPopupMenu.dismiss();
        }

    };

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // A checked id that matches none of the four buttons leaves the pager where it is.
        if (checkedId == R.id.btnHot) {
            mBodyPager.setCurrentItem(ITEM_ID_HOT);
        } else if (checkedId == R.id.btnFestival) {
            mBodyPager.setCurrentItem(ITEM_ID_FESTIVAL);
        } else if (checkedId == R.id.btnCommon) {
            mBodyPager.setCurrentItem(ITEM_ID_COMMON);
        } else if (checkedId == R.id.btnOther) {
            mBodyPager.setCurrentItem(ITEM_ID_OTHER);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Checking a button here fires onCheckedChanged, which sets the pager to the page that was
     * just selected.
     */
    @Override
    public void onPageSelected(int position) {
        if (position == ITEM_ID_HOT) {
            mBtnHot.setChecked(true);
        } else if (position == ITEM_ID_FESTIVAL) {
            mBtnFestival.setChecked(true);
        } else if (position == ITEM_ID_COMMON) {
            mBtnCommon.setChecked(true);
        } else if (position == ITEM_ID_OTHER) {
            mBtnOther.setChecked(true);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onClick(View v) {
        if (v == mBtnMenu) {
            if (mPopupMenu != null) {
                mPopupMenu.showAsDropDown(mBtnMenu);
            }
        } else if (v == mBtnSearch) {
            SearchActivity.open(MainActivity.this);
        }
    }

    /**
     * Both callbacks mark this version as rated, so onBackPressed no longer offers the prompt once
     * either has run.
     */
    private Callback mEncourage = new Callback() {

        @Override
        public void callback() {
            NormalUtils.installAppOnMarket(MainActivity.this, "net.cybelia.spring2011");
            mConfig.setLikeAppOfVersion(true);
        }
    };

    private Callback mComplain = new Callback() {
        @Override
        public void callback() {
            NormalUtils.openFeedback(MainActivity.this);
            mConfig.setLikeAppOfVersion(true);
        }
    };

    @Override
    public void onBackPressed() {
        // The prompt shows only when the version is unrated, the prompt has not been shown on this
        // screen, more than two days have passed since the stored start time, and online ads are
        // on. Otherwise the exit logic runs.
        boolean forceRate = displayForceRating();
        boolean unrated = !mConfig.getLikeAppOfVersion();
        if (unrated && !mRatingPromptShown && forceRate && mOnlineDisplayAds) {
            evaluateApp(mEncourage, mComplain);
            mRatingPromptShown = true;
        } else {
            exitApp();
        }
    }

    /**
     * 172800000 ms is 48 hours × 3600000 ms. If no start time was stored it reads as 0, so the
     * difference is the whole current epoch time and the check passes.
     */
    private boolean displayForceRating() {
        long startAppTime = mConfig.getStartAppVersionTime();
        long currentTime = System.currentTimeMillis();
        // 两天
        return (currentTime - startAppTime) > 172800000L;
    }

    /**
     * The first press, or any press more than 2000 ms after the last toast, shows the toast and
     * records the time; a second press within 2000 ms exits. Presses at 10000 and 11500 exit;
     * presses at 10000 and 12500 show the toast again.
     */
    private void exitApp() {
        if (System.currentTimeMillis() - mExitTime > 2000) {
            toast(R.string.exit_again);
            mExitTime = System.currentTimeMillis();
        } else {
            super.onBackPressed();
        }
    }

    public static void open(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        context.startActivity(intent);
    }

    private class MainFragmentPagerAdapter extends FragmentPagerAdapter {

        public MainFragmentPagerAdapter(FragmentManager fm) {
            // With this behavior only the visible page reaches the resumed state; off-screen pages
            // stay at most started.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns null for a position outside the list or when the list is not yet built.
            if (mBodyFragments != null && position >= 0 && position < mBodyFragments.size()) {
                return mBodyFragments.get(position);
            }
            return null;
        }

        @Override
        public int getCount() {
            if (mBodyFragments != null) {
                return mBodyFragments.size();
            } else {
                return 0;
            }
        }
    }

}
