/*
 * Shows up to the 100 most recently updated saved search keywords from the LitePal database and
 * lets the user re-run or delete them. onCreateView inflates the layout and starts
 * LoadKeywordTask. That task queries in doInBackground, then in onPostExecute either installs a
 * fresh KeywordAdapter or shows the hint view when nothing is stored. Tapping a row hands its
 * keyword string to the hosting SearchActivity. Each row's delete button removes the matching rows
 * and reloads the list without the progress indicator. The adapter, the load task and the click
 * handler all share mAdapter, which is replaced on every non-empty reload.
 */
package net.cybelia.spring2011.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.List;

import net.cybelia.spring2011.R;
import net.cybelia.spring2011.activity.SearchActivity;
import net.cybelia.spring2011.litepal.Keyword;
import net.cybelia.spring2011.util.AbstractAsyncTask;
import net.cybelia.spring2011.util.NormalUtils;

import org.litepal.crud.DataSupport;

public class KeywordFragment extends Fragment implements AdapterView.OnItemClickListener {
	private ListView mListKeyword;
	private TextView mTextHint;
	private View mProgress;
	private KeywordAdapter mAdapter;

	/**
	 * Kept from onCreateView so the adapter can inflate rows later; getView relies on it being set
	 * before any row is built.
	 */
	private LayoutInflater mLayoutInflater;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mLayoutInflater = inflater;

		View view = inflater.inflate(R.layout.fragment_keyword, container,
				false);
		mTextHint = view.findViewById(R.id.textHint);
		mProgress = view.findViewById(R.id.progress);
		mListKeyword = view.findViewById(R.id.listKeyword);
		mListKeyword.setOnItemClickListener(this);

		// The first load shows the progress view; reloads after a delete pass false so the list
		// refreshes in place.
		loadKeyword(true);

		return view;
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Each call starts a new task, and any task returning a non-empty list replaces mAdapter when
	 * it finishes.
	 */
	public void loadKeyword(boolean displayProgress) {
		new LoadKeywordTask(displayProgress).execute();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// mAdapter stays null until a load returns at least one keyword, and get returns null for
		// an out-of-range position, so both are checked before searching.
		if (mAdapter != null) {
			Keyword keyword = mAdapter.get(position);
			if (keyword != null) {
				FragmentActivity activity = getActivity();
				// Only a SearchActivity host can run the search; under any other host, or when
				// getActivity returns null after detaching, the tap does nothing.
				if (activity != null && activity instanceof SearchActivity) {
					((SearchActivity) activity).search(keyword.getKeyword());
				}
			}
		}
	}

	private class KeywordAdapter extends BaseAdapter {
		private List<Keyword> mAllData;

		private KeywordAdapter(List<Keyword> allData) {
			mAllData = allData;
		}

		@Override
		public int getCount() {
			if (mAllData == null) {
				return 0;
			}

			return mAllData.size();
		}

		@Override
		public Object getItem(int position) {
			if (mAllData != null && position >= 0 && position < mAllData.size()) {
				return mAllData.get(position);
			}

			return null;
		}

		/**
		 * Typed twin of getItem with the same bounds check, used by the click handler and by
		 * getView.
		 */
		public Keyword get(int position) {
			if (mAllData != null && position >= 0 && position < mAllData.size()) {
				return mAllData.get(position);
			}

			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View view = convertView;
			ViewHolder holder;

			// Rows are inflated once and reused through the ViewHolder stored as the tag, so
			// findViewById runs only for new rows.
			if (view == null) {
				view = mLayoutInflater.inflate(R.layout.keyword_item, parent,
						false);
				holder = new ViewHolder();

				holder.textKeyword = view
						.findViewById(R.id.textKeyword);
				holder.btnDelete = view
						.findViewById(R.id.btnDelete);

				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			Keyword keyword = get(position);

			if (keyword != null) {
				final String keywordString = keyword.getKeyword();

				holder.textKeyword.setText(keywordString);

				// Rebound on every getView call because recycled rows move between positions;
				// capturing keywordString ties the button to the keyword shown right now.
				holder.btnDelete.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (!TextUtils.isEmpty(keywordString)) {
									// Deletes by keyword text rather than by row id, so duplicate
									// rows holding the same string all go in one call; deleteAll
									// returns how many rows were removed.
									int deleteResult = DataSupport.deleteAll(Keyword.class, "keyword = ?", keywordString);
		
									// For example, deleting "java" stored twice returns 2 and
									// triggers a reload, while 0 only shows the failure toast.
									if (deleteResult > 0) {
										loadKeyword(false);
										toast(getActivity(), R.string.delete_success);
									} else {
										toast(getActivity(), R.string.delete_failure);
									}
								}
							}
						});
			}

			return view;
		}

		private class ViewHolder {
			private TextView textKeyword;
			private ImageButton btnDelete;
		}
	}

	private class LoadKeywordTask extends AbstractAsyncTask<Void, List<Keyword>> {
		private boolean mDisplayProgress;

		public LoadKeywordTask(boolean displayProgress) {
			this.mDisplayProgress = displayProgress;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (mDisplayProgress) {
				mProgress.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected List<Keyword> doInBackground(Void... params) {
			// Newest first by updatedAt, capped at 100 rows, so older keywords beyond that are not
			// listed.
			return DataSupport.limit(100).order("updatedAt desc").find(Keyword.class);
		}

		@Override
		protected void onPostExecute(List<Keyword> result) {
			super.onPostExecute(result);

			if (mDisplayProgress) {
				mProgress.setVisibility(View.GONE);
			}

			// A null or empty result shows the hint and hides the list.
			if (!NormalUtils.isEmpty(result)) {
				mAdapter = new KeywordAdapter(result);
				mListKeyword.setAdapter(mAdapter);

				mTextHint.setVisibility(View.GONE);
				mListKeyword.setVisibility(View.VISIBLE);
			} else {
				mTextHint.setVisibility(View.VISIBLE);
				mListKeyword.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Skips the toast when getActivity returned null because the fragment is detached.
	 */
	protected void toast(Context context, int resId) {
		if (context != null) {
			Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
		}
	}

	protected void toast(Context context, String msg) {
		if (context != null) {
			Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
		}
	}

}
