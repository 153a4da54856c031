/*
 * Runs the app's main screen: four tabs backed by a ViewPager of fragments, a top bar of buttons
 * and a drop-down popup menu. The radio group and the pager keep each other in step. Checking a
 * tab moves the pager to the matching index, and swiping checks the matching button, so the
 * ITEM_ID constants, the fragment list order and the tab ids must agree. onCreate builds the
 * views, fragments and menu, then starts the update check, feedback sync, reminder service and
 * badge reset. Leaving takes two back presses within two seconds, and the first press may also
 * raise the rating prompt.
 */
package net.cybelia.spring2011;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.umeng.fb.FeedbackAgent;
import com.umeng.update.UmengUpdateAgent;

import java.util.ArrayList;

import net.cybelia.spring2011.app.PopupMenu;
import net.cybelia.spring2011.fragment.CategoryFragment;
import net.cybelia.spring2011.fragment.HotFragment;
import net.cybelia.spring2011.util.BadgeUtil;
import net.cybelia.spring2011.util.NormalUtils;
import net.youmi.android.offers.OffersManager;

public class MainActivity extends BaseActivity implements
		ViewPager.OnPageChangeListener, RadioGroup.OnCheckedChangeListener, View.OnClickListener {

	public static final String CAIPIAO_URL = "http://m.310win.com/?cid=308";

	/**
	 * Ids given to the popup menu items; the item click listener compares the row id it receives
	 * with these values, so each must be unique.
	 */
	public static final int ID_FEEDBACK = 1;
	public static final int ID_RECOMMEND = 2;
	public static final int ID_REMOVE_AD = 3;
	public static final int ID_SHARE = 4;
	public static final int ID_STAR = 5;
	public static final int ID_ABOUT = 6;

	/**
	 * Pager page indexes; they must match the order in which onCreate adds fragments to
	 * mBodyFragments (hot, festival, blessing, other).
	 */
	public static final int ITEM_ID_HOT = 0;
	public static final int ITEM_ID_FESTIVAL = 1;
	public static final int ITEM_ID_BENISON = 2;
	public static final int ITEM_ID_MORE = 3;

	private RadioButton mBtnHot;
	private RadioButton mBtnFestival;
	private RadioButton mBtnBenison;
	private RadioButton mBtnMore;
	private RadioGroup mGroupTabs;
	private ImageButton mBtnSearch;
	private ImageButton mBtnCaipiao;
	private ImageButton mBtnMenu;
	private Button mBtnAd;

	private PopupMenu mPopupMenu;
	/**
	 * Dispatches on the row id rather than the position, so the order in which initMenu adds items
	 * does not affect which action runs; the menu is dismissed after every tap, including one
	 * whose id matches no branch.
	 */
	private AdapterView.OnItemClickListener mPopMenuClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (ID_FEEDBACK == id) {
				mAgent.startFeedbackActivity();
			} else if (ID_RECOMMEND == id) {
				OffersManager.getInstance(getBaseContext()).showOffersWall();
			} else if (ID_REMOVE_AD == id) {
				removeAds();
			} else if (ID_SHARE == id) {
				shareApp();
			} else if (ID_STAR == id) {
				NormalUtils.searchAppFromMarket(getBaseContext(),
						"net.cybelia.spring2011");
			} else if (ID_ABOUT == id) {
				Intent intent = new Intent(getBaseContext(), AboutActivity.class);
				startActivity(intent);
			}
			mPopupMenu.dismiss();
		}		
	};

	private ViewPager mBodyPager;
	private FragmentManager mFragmentManager;
	private ArrayList<Fragment> mBodyFragments;
	private MessageFragmentPagerAdapter mBodyPagerAdapter;

	/**
	 * Time in milliseconds of the last back press that showed the exit hint; starting at 0 makes
	 * the first press always fall outside the 2000 ms window.
	 */
	private long mExitTime = 0;
	/**
	 * Set once the rating dialog has been shown by this activity instance, so it appears at most
	 * once per instance even while the stored flag is still false.
	 */
	private boolean mGoodRating = false;

	private FeedbackAgent mAgent;

	/**
	 * Items are added in an order (star, feedback, share, remove ad, recommend, about) that
	 * differs from their numeric ids; clicks are matched by id, so reordering here is harmless.
	 */
	private void initMenu() {
		mPopupMenu = new PopupMenu(MainActivity.this);
		PopupMenu.PopMenuItem feedbackItem = new PopupMenu.PopMenuItem(ID_FEEDBACK,
				R.drawable.ic_menu_feedback, getString(R.string.feedback));
		PopupMenu.PopMenuItem recommendItem = new PopupMenu.PopMenuItem(ID_RECOMMEND,
				R.drawable.ic_menu_recommend, getString(R.string.recommend));
		PopupMenu.PopMenuItem removeAdItem = new PopupMenu.PopMenuItem(ID_REMOVE_AD,
				R.drawable.ic_menu_removead, getString(R.string.stop_ad));
		PopupMenu.PopMenuItem shareItem = new PopupMenu.PopMenuItem(ID_SHARE,
				R.drawable.ic_menu_share, getString(R.string.share_app));
		PopupMenu.PopMenuItem goodAppItem = new PopupMenu.PopMenuItem(ID_STAR,
				R.drawable.ic_menu_star, getString(R.string.good_app));
		PopupMenu.PopMenuItem aboutItem = new PopupMenu.PopMenuItem(ID_ABOUT,
				R.drawable.ic_menu_about, getString(R.string.about));

		mPopupMenu.addItem(goodAppItem);
		mPopupMenu.addItem(feedbackItem);
		mPopupMenu.addItem(shareItem);
		mPopupMenu.addItem(removeAdItem);
		mPopupMenu.addItem(recommendItem);
		mPopupMenu.addItem(aboutItem);

		mPopupMenu.setOnItemClickListener(mPopMenuClickListener);
	}

	/**
	 * Called from every onCreate; for a service that is already running, Android delivers the new
	 * request to onStartCommand rather than creating a second instance.
	 */
	private void startRemindService(Context context) {
		Intent intent = new Intent(context, RemindService.class);
		context.startService(intent);
	}

	/**
	 * Both buttons save the rated flag, so either choice stops the prompt on later back presses;
	 * the second listener also opens the app's market page first.
	 */
	protected void createGoodRating() {
		showDialog(getString(R.string.good_app), getString(R.string.good_app_message),
				getString(R.string.refuse_good_app), getString(R.string.good_app),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						mConfig.saveGoodRating(true);
					}

				}, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						NormalUtils.searchAppFromMarket(getBaseContext(),
								"net.cybelia.spring2011");
						mConfig.saveGoodRating(true);
					}

				});
	}

	/**
	 * Moving the pager fires onPageSelected, which checks a button that is already checked, so the
	 * two listeners do not keep calling each other; an unknown id leaves the page unchanged.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (checkedId == R.id.btnHot) {
			mBodyPager.setCurrentItem(ITEM_ID_HOT);
		} else if (checkedId == R.id.btnFestival) {
			mBodyPager.setCurrentItem(ITEM_ID_FESTIVAL);
		} else if (checkedId == R.id.btnBenison) {
			mBodyPager.setCurrentItem(ITEM_ID_BENISON);
		} else if (checkedId == R.id.btnMore) {
			mBodyPager.setCurrentItem(ITEM_ID_MORE);
		}
	}

	/**
	 * Buttons are matched by identity against the fields set in onCreate; the menu branch does
	 * nothing if initMenu has not run yet.
	 */
	@Override
	public void onClick(View view) {
		if (view == mBtnCaipiao) {
			BrowserActivity.openUrl(getBaseContext(), CAIPIAO_URL, false, false);
		} else if (view == mBtnMenu) {
			if (mPopupMenu != null) {
				mPopupMenu.showAsDropDown(mBtnMenu);
			}
		} else if (view == mBtnAd) {
			BrowserActivity.openUrl(getBaseContext(), mAdUrl, true, false);
		} else if (view == mBtnSearch) {
			startActivity(new Intent(this, SearchActivity.class));
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mBtnHot = (RadioButton) findViewById(R.id.btnHot);
		mBtnFestival = (RadioButton) findViewById(R.id.btnFestival);
		mBtnBenison = (RadioButton) findViewById(R.id.btnBenison);
		mBtnMore = (RadioButton) findViewById(R.id.btnMore);
		mBodyPager = (ViewPager) findViewById(R.id.bodyPager);
		mGroupTabs = (RadioGroup) findViewById(R.id.groupTabs);
		mBtnSearch = (ImageButton) findViewById(R.id.imgSearch);
		mBtnCaipiao = (ImageButton) findViewById(R.id.imgCaipiao);
		mBtnMenu = (ImageButton) findViewById(R.id.imgMenu);
		mBtnAd = (Button) findViewById(R.id.btnAd);

		mBtnSearch.setOnClickListener(this);
		mBtnCaipiao.setOnClickListener(this);
		mBtnMenu.setOnClickListener(this);
		mBtnAd.setOnClickListener(this);

		// The hot tab is checked before the listener is attached a few lines below, so this does
		// not call onCheckedChanged while the pager has no adapter.
		mBtnHot.setChecked(true);
		// With only four pages, a limit of 4 covers every off-screen page (at most 3 from any
		// position), so no fragment is destroyed and rebuilt while swiping.
		mBodyPager.setOffscreenPageLimit(4);
		mFragmentManager = getSupportFragmentManager();
		mGroupTabs.setOnCheckedChangeListener(this);

		HotFragment hotFragment = new HotFragment();
		CategoryFragment festivalFragment = new CategoryFragment();
		// Each CategoryFragment gets its own Bundle holding an XML resource id under "xml_data"; a
		// new Bundle is made each time so the fragments do not share one arguments object.
		Bundle bundle = new Bundle();
		bundle.putInt("xml_data", R.xml.festivals);
		festivalFragment.setArguments(bundle);
		CategoryFragment blessingFragment = new CategoryFragment();
		bundle = new Bundle();
		bundle.putInt("xml_data", R.xml.blessing);
		blessingFragment.setArguments(bundle);
		CategoryFragment otherFragment = new CategoryFragment();
		bundle = new Bundle();
		bundle.putInt("xml_data", R.xml.other);
		otherFragment.setArguments(bundle);

		// The list order is the page order used by the adapter and by the ITEM_ID constants.
		mBodyFragments = new ArrayList<Fragment>(4);
		mBodyFragments.add(hotFragment);
		mBodyFragments.add(festivalFragment);
		mBodyFragments.add(blessingFragment);
		mBodyFragments.add(otherFragment);

		// The adapter reads mBodyFragments, so the list must be filled before setAdapter.
		mBodyPagerAdapter = new MessageFragmentPagerAdapter(mFragmentManager);
		mBodyPager.setAdapter(mBodyPagerAdapter);
		mBodyPager.setOnPageChangeListener(this);
		mBodyPager.setCurrentItem(ITEM_ID_HOT);

		// The ad button shows only when the inherited title flag is the string "true", ads are
		// enabled, and both text and URL are present; otherwise GONE removes it from the layout.
		if (mShowAdTitle != null && "true".equals(mShowAdTitle) && mShowAd && mAdText != null && mAdUrl != null) {
			mBtnAd.setText(mAdText);
			mBtnAd.getPaint().setAntiAlias(true);
			mBtnAd.setVisibility(View.VISIBLE);
		} else {
			mBtnAd.setVisibility(View.GONE);
		}

		initMenu();

		// The shortcut is created only while the stored config reports it has not been made yet.
		if (!mConfig.getCreateShortCut()) {
			createShortCut(false);
		}

		UmengUpdateAgent.update(this);

		// Created after initMenu but used only when the feedback item is tapped, which cannot
		// happen before onCreate returns.
		mAgent = new FeedbackAgent(this);
		mAgent.sync();
		
		startRemindService(this);
		// Clears the launcher badge that MessageReceiver sets to 1 when a notification is posted.
		BadgeUtil.resetBadgeCount(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// Example: with mExitTime 0, a press at 10000 ms gives 10000 > 2000, so it shows the
			// hint and stores 10000; a press at 11500 gives 1500, so the activity finishes.
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				toast(getBaseContext(), R.string.try_again_exits);
				mExitTime = System.currentTimeMillis();
				// The rating prompt needs both the stored flag and this instance's flag to be
				// false.
				if (!mConfig.getGoodRating() && !mGoodRating) {
					createGoodRating();
					mGoodRating = true;
				}
			} else {
				finish();
			}
		} else {
			// The menu key opens the popup but still passes to super, whose result is returned;
			// the back key always returns true so the system does not also handle it.
			if (keyCode == KeyEvent.KEYCODE_MENU
					&& event.getAction() == KeyEvent.ACTION_DOWN) {
				if (mPopupMenu != null) {
					mPopupMenu.showAsDropDown(mBtnMenu);
				}
			}
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	/**
	 * Keeps the tab bar in step when the user swipes; positions outside 0 to 3 change nothing.
	 */
	@Override
	public void onPageSelected(int position) {

		if (position == ITEM_ID_HOT) {
			mBtnHot.setChecked(true);
		} else if (position == ITEM_ID_FESTIVAL) {
			mBtnFestival.setChecked(true);
		} else if (position == ITEM_ID_BENISON) {
			mBtnBenison.setChecked(true);
		} else if (position == ITEM_ID_MORE) {
			mBtnMore.setChecked(true);
		}
	}

	/**
	 * Hides the ad button only when ads are disabled; when mShowAd is true its visibility is left
	 * as onCreate set it.
	 */
	@Override
	public void removeTextAd() {
		if (!mShowAd) {
			mBtnAd.setVisibility(View.GONE);
		}
	}

	/**
	 * Serves pages straight from mBodyFragments; a null list gives a count of 0, and a position
	 * past the end gives null.
	 */
	private class MessageFragmentPagerAdapter extends FragmentPagerAdapter {

		public MessageFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return mBodyFragments != null ? mBodyFragments.size() : 0;
		}

		@Override
		public Fragment getItem(int position) {
			return mBodyFragments != null && position < mBodyFragments.size() ? mBodyFragments
					.get(position) : null;
		}

	}

}
