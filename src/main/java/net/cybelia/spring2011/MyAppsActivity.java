/*
 * Shows one list of apps that joins entries read from the bundled my_apps XML resource with ad
 * apps from AdsAppsManager, and opens a tapped entry's URL in BrowserActivity. onCreate binds the
 * views, sets FinalBitmap's placeholder image and starts LoadAppsAsyncTask. That task builds the
 * joined list off the UI thread, then installs a new MyAppAdapter and hides the progress view. The
 * adapter draws local apps from drawable resource ids and ad apps through FinalBitmap. The click
 * listener reads mAdapter, which stays null until the first load has finished.
 */
package net.cybelia.spring2011;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;

import net.cybelia.spring2011.data.AbstractAdAppData;
import net.cybelia.spring2011.data.AdAppData;
import net.cybelia.spring2011.data.MyAppData;
import net.cybelia.spring2011.util.AbstractAsyncTask;
import net.cybelia.spring2011.util.AdsAppsManager;
import net.tsz.afinal.FinalBitmap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MyAppsActivity extends BaseActivity {

	public static final String RES_PREFIX = "net.cybelia.star:drawable/";
	/**
	 * Resource type names passed to Resources.getIdentifier when getMyApps resolves the XML
	 * attributes.
	 */
	public static final String RES_TYPE_DRAWABLE = "drawable";
	public static final String RES_TYPE_STRING = "string";

	private FinalBitmap mFinalBitmap;
	private MyAppAdapter mAdapter;
	private ListView mListView;
	private TextView mTextTitle;
	private ImageButton mBtnBack;
	private AsyncTask<Void, Void, ArrayList<AbstractAdAppData>> mTask;
	private View mProgress;

	/**
	 * Looks the row up through the adapter's bounds-checked getApp, so an out-of-range position
	 * gives null and the tap is ignored; an entry without a URL shows a toast instead.
	 */
	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			AbstractAdAppData data = mAdapter.getApp(position);

			if (data != null) {
				String url = data.getUrl();
				if (url != null) {
					BrowserActivity.openUrl(getBaseContext(), url, true, false);
				} else {
					toast(getBaseContext(), R.string.dont_open_label);
				}
			}
		}
	};

	/**
	 * doInBackground puts the local apps first and the ad apps after them, dropping null elements
	 * from either source.
	 */
	public class LoadAppsAsyncTask extends AbstractAsyncTask<Void, ArrayList<AbstractAdAppData>> {

		@Override
		protected ArrayList<AbstractAdAppData> doInBackground(Void... params) {
			ArrayList<AbstractAdAppData> allMyApps = new ArrayList<AbstractAdAppData>();

			ArrayList<MyAppData> myApps = getMyApps(getBaseContext());
			if (myApps != null) {
				for (MyAppData data : myApps) {
					if (data != null) {
						allMyApps.add(data);
					}
				}
			}
			// Ad apps are added only when mAdsAppsApi is set; with it unset the list holds just
			// the local entries.
			if (mAdsAppsApi != null) {
				ArrayList<AdAppData> adApps = getAdApps(mAdsAppsApi);
				if (adApps != null) {
					for (AdAppData data : adApps) {
						if (data != null) {
							data.translate(getBaseContext());
							allMyApps.add(data);
						}
					}
				}
			}
			return allMyApps;
		}

		@Override
		protected void onPostExecute(ArrayList<AbstractAdAppData> result) {
			super.onPostExecute(result);

			// doInBackground always returns a list, possibly empty, so every finished load swaps
			// in a fresh adapter over non-null data.
			mAdapter = new MyAppAdapter(getBaseContext(), result);
			mListView.setAdapter(mAdapter);
			if (mProgress != null) {
				mProgress.setVisibility(View.GONE);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (mProgress != null) {
				mProgress.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Returns the AdsAppsManager singleton's ad list for this context.
	 */
	public ArrayList<AdAppData> getAdApps(String url) {
		return AdsAppsManager.getInstance(getBaseContext()).getAdApps();
	}

	/**
	 * Walks every pull-parser event of R.xml.my_apps and turns each start tag whose name ends with
	 * "app" into one MyAppData. The name and desc attributes are treated as string resource names,
	 * the icon as a drawable name, and the url is taken as written. The parser is closed in the
	 * finally block whether or not parsing fails.
	 */
	public ArrayList<MyAppData> getMyApps(Context context) {
		ArrayList<MyAppData> allMyApps = null;

		Resources res = context.getResources();
		XmlResourceParser parser = res.getXml(R.xml.my_apps);
		try {
			// The list is created before parsing starts, so a parse or read error still returns
			// the entries gathered up to that point.
			allMyApps = new ArrayList<MyAppData>();
			while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
				if (parser.getEventType() == XmlPullParser.START_TAG) {
					// Matches by suffix, so both "app" and "myapp" tags qualify.
					if (parser.getName().endsWith("app")) {
						String resName = parser.getAttributeValue(null, "name");
						int resId = res.getIdentifier(resName, RES_TYPE_STRING, context.getPackageName());
						// An id of 0 means no string has that name, so the raw attribute is kept.
						// For name="weather", if R.string.weather exists its text is shown;
						// otherwise the literal "weather" is.
						if (resId != 0) {
							resName = res.getString(resId);
						}

						String resDesc = parser.getAttributeValue(null, "desc");
						resId = res.getIdentifier(resDesc, RES_TYPE_STRING, context.getPackageName());
						if (resId != 0) {
							resDesc = res.getString(resId);
						}

						String resIcon = parser.getAttributeValue(null, "icon");
						// The drawable id stays 0 when no drawable matches, and that 0 goes into
						// MyAppData as the icon.
						resId = context.getResources().getIdentifier(resIcon, RES_TYPE_DRAWABLE, context.getPackageName());
						String url = parser.getAttributeValue(null, "url");
						MyAppData myApp = new MyAppData(resName, resDesc, resId, url);
						allMyApps.add(myApp);
					}
				}
				// Advances after each event is handled, so the loop ends once the parser reaches
				// END_DOCUMENT.
				parser.next();
			}

		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			parser.close();
		}

		return allMyApps;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_apps_layout);

		mListView = (ListView) findViewById(R.id.list1);
		mListView.setOnItemClickListener(mOnItemClickListener);
		mTextTitle = (TextView) findViewById(R.id.textTitle);
		mBtnBack = (ImageButton) findViewById(R.id.btnBack);
		mFinalBitmap = FinalBitmap.create(getBaseContext());
		mProgress = findViewById(R.id.progress);

		// The same default image shows while an ad icon loads and when loading fails.
		mFinalBitmap.configLoadfailImage(R.drawable.my_app_default);
		mFinalBitmap.configLoadingImage(R.drawable.my_app_default);

		mBtnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		if (mTask != null && !mTask.isCancelled()) {
			mTask.cancel(true);
		}
		mTextTitle.setText(R.string.more_apps);
		new LoadAppsAsyncTask().execute();
	}

	/**
	 * Keeps the list by reference. getApp and getItem check bounds and return null outside
	 * 0..size-1.
	 */
	private final class MyAppAdapter extends BaseAdapter {

		private LayoutInflater mLayoutInflater;
		private ArrayList<AbstractAdAppData> mAllMyApps;

		public MyAppAdapter(Context context, ArrayList<AbstractAdAppData> apps) {
			mAllMyApps = apps;
			mLayoutInflater = LayoutInflater.from(context);
		}

		public AbstractAdAppData getApp(int position) {
			if (mAllMyApps != null && position >= 0 && position < mAllMyApps.size()) {
				return mAllMyApps.get(position);
			}
			return null;
		}

		@Override
		public int getCount() {
			return mAllMyApps != null ? mAllMyApps.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			if (mAllMyApps != null && position >= 0 && position < mAllMyApps.size()) {
				return mAllMyApps.get(position);
			}

			return null;
		}

		@Override
		public long getItemId(int position) {
			// The row id is simply the position.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;

			// A new row is inflated only when there is no view to recycle; its child views are
			// cached in a ViewHolder tag so recycled rows skip findViewById.
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.my_apps_item, parent, false);

				holder = new ViewHolder();
				holder.imageIcon = (ImageView) convertView.findViewById(R.id.imageIcon);
				holder.textName = (TextView) convertView.findViewById(R.id.textName);
				holder.textDesc = (TextView) convertView.findViewById(R.id.textDesc);
				convertView.setTag(holder);
			} else {
				holder = (MyAppsActivity.ViewHolder) convertView.getTag();
			}

			if (mAllMyApps != null && position >= 0 && position < mAllMyApps.size()) {
				AbstractAdAppData appData = mAllMyApps.get(position);
				if (appData != null) {
					// Local apps set a resource id directly; ad apps load their icon through
					// FinalBitmap, which shows my_app_default while loading or on failure.
					if (appData instanceof MyAppData) {
						MyAppData data = (MyAppData) appData;
						holder.imageIcon.setImageResource(data.getIcon());
					} else if (appData instanceof AdAppData) {
						AdAppData data = (AdAppData) appData;

						mFinalBitmap.display(holder.imageIcon, data.getIcon());
					}
					holder.textName.setText(appData.getName());
					holder.textDesc.setText(appData.getDesc());
				}
			}
			return convertView;
		}
	}

	private static final class ViewHolder {
		public ImageView imageIcon;
		public TextView textName;
		public TextView textDesc;
	}
}
