/*
 * Shows a list of apps and opens the tapped entry's URL in a web page. onCreate wires the views
 * and starts LoadAppsAsyncTask. Its background step builds the list from the R.xml.my_apps
 * resource and appends third-party ad entries only when SHOW_3RD_PART_APPS is true. onPostExecute
 * then creates MyAppAdapter, sets it on the list and hides the progress view. The click listener
 * reads entries back through mAdapter. The adapter draws an app's icon from a drawable resource
 * for MyAppAdData entries, and from an image URL through GlideDisplayUtils for AppAdData entries.
 */
package net.cybelia.spring2011.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import net.cybelia.spring2011.R;
import net.cybelia.spring2011.ad.data.AbstractAdData;
import net.cybelia.spring2011.ad.data.AppAdData;
import net.cybelia.spring2011.ad.data.MyAppAdData;
import net.cybelia.spring2011.ad.util.AppsAdsUtils;
import net.cybelia.spring2011.ad.util.MyAppsAdsUtils;
import net.cybelia.spring2011.util.AbstractAsyncTask;
import net.cybelia.spring2011.util.GlideDisplayUtils;
import net.cybelia.spring2011.util.NormalUtils;

public class MyAppsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * While this is false, doInBackground skips the third-party branch and the list holds only
     * entries from R.xml.my_apps.
     */
    private static boolean SHOW_3RD_PART_APPS = false;

    private View mProgress;
    private ImageButton mBtnBack;
    private TextView mTextTitle;
    private ListView mListApps;

    /**
     * Stays null until onPostExecute assigns it, at the same moment the list receives its adapter.
     */
    private MyAppAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_apps);

        mProgress = findViewById(R.id.progress);
        mListApps = findViewById(R.id.listApps);
        mTextTitle = findViewById(R.id.textTitle);

        mListApps.setOnItemClickListener(mOnItemClickListener);

        mBtnBack = findViewById(R.id.btnBack);
        mBtnBack.setOnClickListener(this);

        mTextTitle.setText(R.string.recommend);

        // The list stays empty, with the progress view showing, until the task finishes.
        loadData();
    }

    private void loadData() {
        LoadAppsAsyncTask task = new LoadAppsAsyncTask();
        task.execute();
    }

    @Override
    public void onClick(View v) {
        if (v == mBtnBack) {
            finish();
        }
    }

    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Rows exist only after onPostExecute has set both the list adapter and mAdapter.
            // get() returns null for any position outside the data, so such a tap does nothing.
            AbstractAdData data = mAdapter.get(position);
            if (data != null) {
                final String title = data.getName();
                final String url = data.getUrl();
                // An entry without a URL shows an error toast instead of opening a page.
                if (url != null) {
                    NormalUtils.openWeb(MyAppsActivity.this, title, url);
                } else {
                    toast(getBaseContext(), R.string.open_failure);
                }
            }
        }
    };

    private ArrayList<AppAdData> getAdApps() {
        return AppsAdsUtils.getInstance(getBaseContext())
                .getAppsAds();
    }

    private class LoadAppsAsyncTask extends AbstractAsyncTask<Void, ArrayList<AbstractAdData>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // These null checks let the task run even if the layout lacks a progress view.
            if (mProgress != null) {
                mProgress.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected ArrayList<AbstractAdData> doInBackground(Void... params) {
            // Own apps come first and ads after them; with 3 own apps and 2 ads, positions 0 to 2
            // are own apps and 3 to 4 are ads.
            final ArrayList<AbstractAdData> allApps = new ArrayList<>();

            final ArrayList<MyAppAdData> myApps = MyAppsAdsUtils.getMyAppsAds(getBaseContext(), R.xml.my_apps);
            // A null result adds no own apps, and the list can end up empty.
            if (myApps != null) {
                allApps.addAll(myApps);
            }

            if (SHOW_3RD_PART_APPS) {
                final ArrayList<AppAdData> adApps = getAdApps();
                if (adApps != null) {
                    for (AppAdData data : adApps) {
                        // Null ad entries are skipped. Each kept entry is translated with the
                        // context on the background thread before it is added.
                        if (data != null) {
                            data.translate(getBaseContext());
                            allApps.add(data);
                        }
                    }
                }
            }

            return allApps;
        }

        @Override
        protected void onPostExecute(ArrayList<AbstractAdData> result) {
            super.onPostExecute(result);

            // Each finished load replaces the adapter instead of updating the old one.
            mAdapter = new MyAppAdapter(result);
            mListApps.setAdapter(mAdapter);

            if (mProgress != null) {
                mProgress.setVisibility(View.GONE);
            }
        }
    }

    private final class MyAppAdapter extends BaseAdapter {

        private ArrayList<AbstractAdData> mAllData;

        public MyAppAdapter(ArrayList<AbstractAdData> data) {
            mAllData = data;
        }

        @Override
        public int getCount() {
            // Null data counts as zero rows, so the list shows nothing.
            return mAllData != null ? mAllData.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return mAllData != null && position >= 0 && position < mAllData.size() ? mAllData.get(position) : null;
        }

        /**
         * Uses the same bounds check as getItem but returns the typed entry, which the click
         * listener and getView rely on.
         */
        public AbstractAdData get(int i) {
            return mAllData != null && i >= 0 && i < mAllData.size() ? mAllData.get(i) : null;
        }

        @Override
        public long getItemId(int position) {
            // The row id is simply the position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A layout is inflated only when no recycled row is offered. The ViewHolder stored in
            // the tag saves repeated findViewById calls on reuse.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.my_apps_item, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.imageIcon = convertView.findViewById(R.id.imageIcon);
                viewHolder.textName = convertView.findViewById(R.id.textName);
                viewHolder.textDesc = convertView.findViewById(R.id.textDesc);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            final AbstractAdData data = get(position);
            if (data != null) {
                if (data instanceof MyAppAdData) {
                    final MyAppAdData myAppData = (MyAppAdData) data;
                    viewHolder.imageIcon.setImageResource(myAppData.getIcon());
                } else if (data instanceof AppAdData) {
                    final AppAdData appAd = (AppAdData) data;
                    final String imageUrl = appAd.getImage();
                    // When NormalUtils.displayImage returns false, null is passed instead of the
                    // URL, with my_app_default supplied as both fallback images.
                    final String filename = NormalUtils.displayImage(getBaseContext()) ? imageUrl : null;
                    GlideDisplayUtils.display(getBaseContext(), viewHolder.imageIcon, filename, R.drawable.my_app_default, R.drawable.my_app_default);
                }

                // Name and description come from AbstractAdData, so both entry types fill them the
                // same way.
                viewHolder.textName.setText(data.getName());
                viewHolder.textDesc.setText(data.getDesc());
            }
            return convertView;
        }

        private class ViewHolder {
            private ImageView imageIcon;
            private TextView textName;
            private TextView textDesc;
        }
    }

    public static void open(Context context) {
        Intent intent = new Intent(context, MyAppsActivity.class);
        context.startActivity(intent);
    }
}
