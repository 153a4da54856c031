/*
 * Shows the categories from an XML resource, chosen by the "extra_xml" argument, as a grid of
 * icons, each with its date in the current year. onCreateView reads the argument and starts
 * LoadDataTask, which builds FestivalData items, sorts them by date and pads the last row with
 * nulls. onPostExecute then installs a CategoryAdapter or shows the empty text. A tap either asks
 * for an app rating first or opens the category's message list and clears its new badge. Accepting
 * the rating prompt sets mForceLikeApp, and onPause then clears the force flag in HotUtils.
 */
package net.cybelia.spring2011.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.cybelia.spring2011.R;
import net.cybelia.spring2011.activity.BaseActivity;
import net.cybelia.spring2011.activity.MessageListActivity;
import net.cybelia.spring2011.constant.Constants;
import net.cybelia.spring2011.data.FestivalData;
import net.cybelia.spring2011.util.AbstractAsyncTask;
import net.cybelia.spring2011.util.CategoryUtils;
import net.cybelia.spring2011.util.FestivalUtils;
import net.cybelia.spring2011.util.HotUtils;
import net.cybelia.spring2011.util.NormalUtils;

public class CategoryFragment extends Fragment implements AdapterView.OnItemClickListener {
	private LayoutInflater mLayoutInflater;
	private Context mContext;

	private GridView mGridCategory;
	private View mProgress;
	private TextView mTextEmpty;

	private CategoryAdapter mAdapter;
	/**
	 * XML resource id of the category list. It stays 0 until onCreateView reads it from the
	 * arguments, and doInBackground passes it to CategoryUtils.getCategory.
	 */
	private int mXmlId = 0;

	/**
	 * Column count of the grid, read from resources. doInBackground takes the result count modulo
	 * this value when padding, so it must be positive or the modulo throws ArithmeticException.
	 */
	private int mGridNumColumns;

	// set once the user was sent to the market to rate the app
	private boolean mForceLikeApp = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mLayoutInflater = inflater;
		mContext = getActivity().getBaseContext();

		View root = inflater.inflate(R.layout.fragment_category, container,
				false);
		mGridCategory = root.findViewById(R.id.gridCategory);
		mProgress = root.findViewById(R.id.progress);
		mTextEmpty = root.findViewById(R.id.textEmpty);
		mGridCategory.setOnItemClickListener(this);
		// This is read before loadData below because the background task pads rows with this
		// value.
		mGridNumColumns = getResources().getInteger(R.integer.grid_num_columns);

		Bundle bundle = getArguments();
		// Without arguments no load starts, so the progress view never shows and the grid gets no
		// adapter.
		if (bundle != null) {
			mXmlId = bundle.getInt("extra_xml");
			loadData();
		}

		return root;
	}

	/**
	 * Stores the XML id under the same "extra_xml" key that onCreateView reads, so it has to be
	 * called before the fragment's view is created.
	 */
	public void setArguments(int xml) {
		Bundle bundle = new Bundle();
		bundle.putInt("extra_xml", xml);
		setArguments(bundle);
	}

	private void loadData() {
		new LoadDataTask().execute();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (mAdapter != null) {
			// Padding cells come back as null here, so taps on them do nothing.
			FestivalData data = mAdapter.get(position);
			if (data != null) {
				int columnId = data.getColumnId();
				String title = data.getTitle();
				// The rating prompt appears only when the column is marked as forced, the global
				// force-like flag is still set and both display switches are on. Otherwise the
				// list opens directly.
				final boolean forceRating = HotUtils.getForce(columnId);

				boolean forceLikeApp = HotUtils.getForceLikeApp();

				if (forceRating
						&& forceLikeApp
						&& HotUtils.DISPLAY_FORCE_RATING
						&& BaseActivity.mOnlineDisplayAds) {// ask for a rating before unlocking
					FragmentActivity activity = getActivity();
					if (activity != null && activity instanceof BaseActivity) {
						BaseActivity baseActivity = (BaseActivity) activity;
						baseActivity.evaluateApp(
								R.string.unlock_new_function_message,
								R.string.encourage_label,
								R.string.refuse_label, mEncourage, null);
					}
				} else {
					MessageListActivity.openMessageList(getActivity(), title,
							columnId);
					if (!TextUtils.isEmpty(title) && Constants.RECORD_UMENG_EVENT) {
						MobclickAgent.onEvent(mContext, "category_click", title);
					}

					// Clearing the display-new preference and refreshing the adapter makes getView
					// hide this cell's badge at once.
					final boolean isNew = HotUtils.getNew(columnId);
					if (isNew) {
						HotUtils.setDisplayNew(mContext, columnId, false);
						mAdapter.notifyDataSetChanged();
					}
				}

			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		// After the user agreed to rate and the market opened, the global flag is cleared, so
		// later taps on forced columns go straight to the list.
		if (mForceLikeApp) {
			HotUtils.setForceLikeApp(false);
		}
	}

	/**
	 * Runs when the user picks the encourage button: it marks the fragment so that onPause drops
	 * the prompt flag, then opens this package's market page.
	 */
	private BaseActivity.Callback mEncourage = new BaseActivity.Callback() {
		@Override
		public void callback() {
			mForceLikeApp = true;
			NormalUtils.installAppOnMarket(getActivity(),
					"net.cybelia.spring2011");
		}
	};

	private class LoadDataTask extends AbstractAsyncTask<Void, List<FestivalData>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (mProgress != null) {
				mProgress.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected List<FestivalData> doInBackground(Void... params) {
			// Each category becomes one FestivalData whose time is its solar date in the current
			// year, or null when getSolar returns none. Null categories are skipped.
			List<CategoryUtils.Category> category = CategoryUtils.getCategory(mContext, mXmlId);
			List<FestivalData> result = new ArrayList<FestivalData>();
			if (!NormalUtils.isEmpty(category)) {
				long nowTime = System.currentTimeMillis();
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(nowTime);
				int currentYear = calendar.get(Calendar.YEAR);

				for (CategoryUtils.Category c : category) {
					if (c != null) {
						String title = c.getName();
						FestivalUtils.Solar solar = c.getSolar(currentYear, currentYear);
						int icon = c.getIcon();
						String description = c.getDescription();
						int columnId = c.getColumnId();
						Calendar displayTime = null;
						if (solar != null) {
							displayTime = Calendar.getInstance();
							// Calendar months start at zero, hence the minus one. The time of day
							// stays the one from Calendar.getInstance().
							displayTime.set(solar.solarYear, solar.solarMonth - 1, solar.solarDay);
						}
						FestivalData data = new FestivalData(title, displayTime,
								icon, description, columnId);
						result.add(data);
					}
				}

				Collections.sort(result, mComparator);

				// pad the last grid row with empty cells
				int left = result.size() % mGridNumColumns;
				// Example: 10 items in 4 columns leave 2 in the last row, so 2 null cells are
				// added for 12 in all. A multiple of 4 adds none.
				if (left != 0) {
					int extra = mGridNumColumns - left;
					if (extra > 0) {
						for (int i = 0; i < extra; i++) {
							result.add(null);
						}
					}
				}

			}

			return result;
		}

		@Override
		protected void onPostExecute(List<FestivalData> result) {
			super.onPostExecute(result);

			// An empty result, whether the XML held no categories or all of them were null, shows
			// the empty text instead of the grid.
			if (!NormalUtils.isEmpty(result)) {
				mAdapter = new CategoryAdapter(result);
				mGridCategory.setAdapter(mAdapter);

				mTextEmpty.setVisibility(View.GONE);
				mGridCategory.setVisibility(View.VISIBLE);
			} else {
				mTextEmpty.setVisibility(View.VISIBLE);
				mGridCategory.setVisibility(View.GONE);
			}

			if (mProgress != null) {
				mProgress.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * Orders by date, earliest first. An item without a date compares equal to every other item.
	 */
	private Comparator<FestivalData> mComparator = new Comparator<FestivalData>() {
		@Override
		public int compare(FestivalData left, FestivalData right) {
			if (left.getTime() != null && right.getTime() != null) {
				return left.getTime().compareTo(right.getTime());
			} else {
				return 0;
			}
		}
	};

	private class CategoryAdapter extends BaseAdapter {
		public List<FestivalData> mAllData;

		public CategoryAdapter(List<FestivalData> allData) {
			mAllData = allData;
		}

		@Override
		public int getCount() {
			int size = 0;
			if (mAllData != null) {
				size = mAllData.size();
			}

			return size;
		}

		/**
		 * Bounds-checked lookup used by onItemClick and getView. Out-of-range positions and
		 * padding cells both give null.
		 */
		public FestivalData get(int position) {
			if (mAllData != null && position >= 0 && position < mAllData.size()) {
				return mAllData.get(position);
			} else {
				return null;
			}
		}

		@Override
		public Object getItem(int position) {
			if (mAllData != null && position >= 0 && position < mAllData.size()) {
				return mAllData.get(position);
			} else {
				return null;
			}
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Views are recycled. A new cell inflates category_item and caches its children in a
			// ViewHolder tag, while a reused cell reads that tag back.
			ViewHolder holder = null;
			View view = null;
			if (convertView == null) {
				view = mLayoutInflater.inflate(R.layout.category_item, parent,
						false);
				holder = new ViewHolder();
				holder.imageIcon = view
						.findViewById(R.id.imageIcon);
				holder.textName = view.findViewById(R.id.textName);
				holder.textTime = view.findViewById(R.id.textTime);
				holder.iconFlag = view.findViewById(R.id.iconFlag);
				view.setTag(holder);

			} else {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			}

			FestivalData data = get(position);
			if (data != null) {
				int icon = data.getIcon();
				String name = data.getTitle();
				int columnId = data.getColumnId();
				holder.imageIcon.setImageResource(icon);
				holder.textName.setText(name);
				final Calendar time = data.getTime();
				if (time != null) {
					CharSequence timeText = DateFormat.format(
							getString(R.string.category_time_format), time);
					holder.textTime.setText(timeText);
					holder.textTime.setVisibility(View.VISIBLE);
				} else {
					holder.textTime.setVisibility(View.GONE);
				}

				// The badge shows only for columns HotUtils marks as new whose display-new
				// preference is still on. onItemClick turns that preference off.
				final boolean isNew;
				if (HotUtils.getNew(columnId)) {
					isNew = HotUtils.getDisplayNew(mContext, columnId);
				} else {
					isNew = false;
				}
				final int newVisibility = isNew ? View.VISIBLE : View.GONE;
				holder.iconFlag.setVisibility(newVisibility);
			} else {
				// Recycled views may still carry another item's content, so padding cells are
				// blanked explicitly.
				holder.imageIcon.setImageResource(0);
				holder.textName.setText("");
				holder.textTime.setVisibility(View.GONE);
				holder.iconFlag.setVisibility(View.GONE);
			}
			return view;
		}

		private class ViewHolder {
			private ImageView imageIcon;
			private TextView textName;
			private TextView textTime;
			private ImageView iconFlag;
		}
	}
}
