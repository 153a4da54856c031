/*
 * Builds the hot screen from three stacked groups: upcoming festivals, favorites and common
 * columns, with each row made by a HotItemView. LoadDataTask picks the festivals named in
 * display_festival_array. It keeps this year's date while it is inside its validity window and
 * next year's date if it is still ahead, then sorts them and keeps the first four. onPostExecute
 * adds the festival rows, then reads the hot_favorites and hot_common XML lists for the other two
 * groups. Every row's click goes to itemClick, which either asks for a rating or opens a screen
 * chosen by column id, and onPause clears HotUtils' force flag once the prompt was accepted.
 */
package net.cybelia.spring2011.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.umeng.analytics.MobclickAgent;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.cybelia.spring2011.R;
import net.cybelia.spring2011.activity.BaseActivity;
import net.cybelia.spring2011.activity.MessageListActivity;
import net.cybelia.spring2011.activity.RecommendActivity;
import net.cybelia.spring2011.constant.Constants;
import net.cybelia.spring2011.data.FestivalData;
import net.cybelia.spring2011.util.AbstractAsyncTask;
import net.cybelia.spring2011.util.CategoryUtils;
import net.cybelia.spring2011.util.FestivalUtils;
import net.cybelia.spring2011.util.HotUtils;
import net.cybelia.spring2011.util.NormalUtils;
import net.cybelia.spring2011.view.HotItemView;

public class HotFragment extends Fragment {
	private LayoutInflater mLayoutInflater;
	private Context mContext;

	// views
	private LinearLayout mGroupFestival;
	private LinearLayout mGroupFavorites;
	private LinearLayout mGroupCommon;
	private LinearLayout mGroupLingHit;
	private View mProgress;

	private static final boolean DISPLAY_LINGHIT = false;

	private static final int MAX_DIVIDER_COUNT = 4;

	// upper limit of festivals shown in the festival group
	private static final int MAX_FESTIVAL_COUNT = 4;

	// set once the user was sent to the market to rate the app
	private boolean mForceLikeApp = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Requires an attached activity. The base context is used later for loading categories,
		// strings and analytics events.
		mContext = getActivity().getBaseContext();

		mLayoutInflater = inflater;
		View root = inflater.inflate(R.layout.fragment_hot, container, false);

		mGroupFestival = root.findViewById(R.id.groupFestival);
		mGroupFavorites = root.findViewById(R.id.groupFavorites);
		mGroupCommon = root.findViewById(R.id.groupCommon);
		mGroupLingHit = root.findViewById(R.id.groupLingHit);
		mProgress = root.findViewById(R.id.progress);

		loadData();

		return root;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	private void loadData() {
		new LoadDataTask().execute();
	}

	private class LoadDataTask extends
			AbstractAsyncTask<Void, List<FestivalData>> {
		/**
		 * Festival names allowed on this screen. onPreExecute fills it from resources before
		 * doInBackground reads it.
		 */
		private List<String> mDisplayFestivalList;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (mProgress != null) {
				mProgress.setVisibility(View.VISIBLE);
			}

			mDisplayFestivalList = Arrays.asList(getResources()
					.getStringArray(R.array.display_festival_array));
		}

		@Override
		protected List<FestivalData> doInBackground(Void... params) {
			List<CategoryUtils.Category> festivals = CategoryUtils.getFestivals(mContext);
			List<FestivalData> result = new ArrayList<FestivalData>();
			long nowTime = System.currentTimeMillis();
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(nowTime);
			int currentYear = calendar.get(Calendar.YEAR);
			int nextYear = currentYear + 1;
			for (CategoryUtils.Category c : festivals) {
				if (c != null) {
					String title = c.getName();
					// Festivals whose name is not in the allowed list are skipped. Matching is by
					// exact name.
					int titleIndex = mDisplayFestivalList.indexOf(title);
					if (titleIndex == -1) {
						continue;
					}

					// date in the current year
					FestivalUtils.Solar solar = c.getSolar(currentYear, currentYear);

					int icon = c.getIcon();
					String description = c.getDescription();
					int columnId = c.getColumnId();
					if (solar != null) {
						Calendar displayTime = Calendar.getInstance();
						displayTime.set(solar.solarYear, solar.solarMonth - 1,
								solar.solarDay);
						// Validity is in days. Example: a validity of 3 gives 259,200,000 ms, so a
						// festival dated two days ago still passes, because now minus 3 days is
						// earlier than its date.
						long stayMillis = c.getValidity() * 24 * 60 * 60
								* 1000;
						long checkMillis = nowTime - stayMillis;
						Calendar checkTime = Calendar.getInstance();
						checkTime.setTimeInMillis(checkMillis);
						// keep it while still within its validity period
						if (checkTime.compareTo(displayTime) < 0) {
							FestivalData data = new FestivalData(title,
									displayTime, icon, description, columnId);
							result.add(data);
						}
					}

					// date in the next year
					FestivalUtils.Solar solarNext = c.getSolar(nextYear, nextYear);
					// Next year's date is added whenever it lies after now, so one festival can
					// appear twice, once for each year, until the limit below trims the list.
					if (solarNext != null) {
						Calendar nextTime = Calendar.getInstance();
						nextTime.set(solarNext.solarYear, solarNext.solarMonth - 1,
								solarNext.solarDay);
						if (calendar.compareTo(nextTime) < 0) {
							FestivalData data = new FestivalData(title,
									nextTime, icon, description, columnId);
							result.add(data);
						}
					}
				}
			}

			// doInBackground adds an entry only with a non-null Calendar, which
			// mFestivalComparator relies on. Sorting from earliest to latest and then trimming
			// keeps the four earliest dates.
			Collections.sort(result, mFestivalComparator);
			if (result.size() > MAX_FESTIVAL_COUNT) {
				// subList returns a view of the sorted list, not a copy.
				result = result.subList(0, MAX_FESTIVAL_COUNT);
			}
			return result;
		}

		@Override
		protected void onPostExecute(List<FestivalData> result) {
			super.onPostExecute(result);

			// festivals
			final FragmentActivity activity = getActivity();
			// If the activity is gone, every row is skipped, yet the group stays visible.
			if (!NormalUtils.isEmpty(result)) {
				mGroupFestival.setVisibility(View.VISIBLE);
				int i = 1;
				for (FestivalData data : result) {
					if (data == null) {
						continue;
					}
					if (activity == null) {
						continue;
					}

					final int icon = data.getIcon();
					final String title = data.getTitle();
					final String description = data.getDescription();
					final int columnId = data.getColumnId();
					Calendar current = Calendar.getInstance();
					long targetTime = data.getTime().getTimeInMillis();
					int remain = NormalUtils.timeInterval(current.getTimeInMillis(),
							targetTime);

					boolean showBottomDivider = true;
					boolean showTopDivider = true;
					// The last row is tested first, so a single festival gets both dividers. With
					// three festivals, the first has none, the second only a top divider and the
					// third both.
					if (i == result.size()) {
						showBottomDivider = true;
						showTopDivider = true;
					} else if (i == 1) {
						showBottomDivider = false;
						showTopDivider = false;
					} else {
						showBottomDivider = false;
						showTopDivider = true;
					}

					Calendar time = data.getTime();
					View.OnClickListener listener = new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							itemClick(columnId, title);
						}
					};
					HotItemView hotItem = new HotItemView(activity, mGroupFestival,
							icon, title, description, remain, columnId, time,
							showTopDivider, showBottomDivider, listener);
					View itemView = hotItem.getView();
					mGroupFestival.addView(itemView);
					i++;
				}
			} else {
				mGroupFestival.setVisibility(View.GONE);
			}

			// favorites
			List<CategoryUtils.Category> categoryFavorites = CategoryUtils.getCategory(
					mContext, R.xml.hot_favorites);
			// Unlike the festivals, these lists are read inside onPostExecute rather than in
			// doInBackground, and their rows pass a null time to HotItemView.
			if (!NormalUtils.isEmpty(categoryFavorites)) {
				mGroupFavorites.setVisibility(View.VISIBLE);
				int i = 1;
				for (CategoryUtils.Category category : categoryFavorites) {
					if (category == null) {
						continue;
					}
					if (activity == null) {
						continue;
					}

					final int icon = category.getIcon();
					final String title = category.getName();
					final String description = category.getDescription();
					final int columnId = category.getColumnId();
					// Every favorites row draws a top divider. The bottom one goes to the row
					// whose counter i equals the list size.
					final boolean isLast = i == categoryFavorites.size();

					View.OnClickListener listener = new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							itemClick(columnId, title);
						}
					};
					HotItemView hotItem = new HotItemView(activity, mGroupFavorites, 
							icon, title, description, -100000000, columnId, null,
							true, isLast, listener);
					View itemView = hotItem.getView();
					mGroupFavorites.addView(itemView);
					i++;
				}
			} else {
				// hide group
				mGroupFavorites.setVisibility(View.GONE);
			}

			// common
			List<CategoryUtils.Category> categoryCommon = CategoryUtils.getCategory(mContext,
					R.xml.hot_common);
			if (!NormalUtils.isEmpty(categoryCommon)) {
				mGroupCommon.setVisibility(View.VISIBLE);
				int i = 1;
				for (CategoryUtils.Category category : categoryCommon) {
					if (category == null) {
						continue;
					}
					if (activity == null) {
						continue;
					}
					
					final int icon = category.getIcon();
					final String title = category.getName();
					final String description = category.getDescription();
					final int columnId = category.getColumnId();
					// Same divider rule as the favorites group.
					final boolean isLast = i == categoryCommon.size();

					View.OnClickListener listener = new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							itemClick(columnId, title);
						}
					};
					HotItemView hotItem = new HotItemView(activity, mGroupCommon,
							icon, title, description, -100000000, columnId, null,
							true, isLast, listener);
					View itemView = hotItem.getView();
					mGroupCommon.addView(itemView);
					i++;
				}
			} else {
				// hide group
				mGroupCommon.setVisibility(View.GONE);
			}

			mGroupLingHit.setVisibility(View.GONE);

			if (mProgress != null) {
				mProgress.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * Compares times directly, earliest first. doInBackground only adds entries built with a
	 * non-null Calendar.
	 */
	private Comparator<FestivalData> mFestivalComparator = new Comparator<FestivalData>() {
		@Override
		public int compare(FestivalData left, FestivalData right) {
			return left.getTime().compareTo(right.getTime());
		}
	};

	/**
	 * Shared click handler for the rows of all three groups. It applies the same rating gate as
	 * CategoryFragment's onItemClick before dispatching on column id.
	 */
	private void itemClick(int columnId, String title) {
		final boolean forceRating = HotUtils.getForce(columnId);

		boolean forceLikeApp = HotUtils.getForceLikeApp();
		FragmentActivity activity = getActivity();
		if (forceRating && forceLikeApp && HotUtils.DISPLAY_FORCE_RATING
				&& BaseActivity.mOnlineDisplayAds) {// ask for a rating before unlocking
			if (activity != null && activity instanceof BaseActivity) {
				BaseActivity baseActivity = (BaseActivity) activity;
				baseActivity.evaluateApp(R.string.unlock_new_function_message,
						R.string.encourage_label, R.string.refuse_label,
						mEncourage, null);
			}
		} else {
			// The favorites, jokes and recommend columns open dedicated screens. All other ids open
			// the generic message list.
			if (CategoryUtils.Category.COLUMN_ID_FAVORITES == columnId) {
				MessageListActivity.openFavorites(activity,
						mContext.getString(R.string.favorites));
			} else if (CategoryUtils.Category.COLUMN_ID_JOKES_CONTENT == columnId) {
				MessageListActivity.openJokesContent(activity,
						mContext.getString(R.string.joke_content_title),
						columnId);
			} else if (CategoryUtils.Category.COLUMN_ID_JOKES_IMAGE == columnId) {
				MessageListActivity.openJokesImage(activity,
						mContext.getString(R.string.joke_image_title),
						columnId);
			} else if (CategoryUtils.Category.COLUMN_ID_RECOMMEND == columnId) {
				RecommendActivity.open(activity, 0);
			} else {
				MessageListActivity.openMessageList(activity, title, columnId);
			}
			
			if (!TextUtils.isEmpty(title) && Constants.RECORD_UMENG_EVENT) {
				MobclickAgent.onEvent(mContext, "category_click", title);
			}

			// There is no adapter to refresh here, so the cleared badge is announced by posting
			// the "event_new_change" string on the default EventBus.
			boolean isNew = HotUtils.getNew(columnId);
			if (isNew) {
				HotUtils.setDisplayNew(mContext, columnId, false);
				EventBus.getDefault().post("event_new_change");
			}
		}
	}

	/**
	 * Runs when the user picks the encourage button: it flags the fragment so that onPause clears
	 * the global prompt flag, then opens this package's market page.
	 */
	private BaseActivity.Callback mEncourage = new BaseActivity.Callback() {
		@Override
		public void callback() {
			mForceLikeApp = true;
			NormalUtils.installAppOnMarket(getActivity(),
					"net.cybelia.spring2011");
		}
	};

	@Override
	public void onPause() {
		super.onPause();

		// Once the user went to the market, later taps on forced columns skip the prompt.
		if (mForceLikeApp) {
			HotUtils.setForceLikeApp(false);
		}
	}
}
