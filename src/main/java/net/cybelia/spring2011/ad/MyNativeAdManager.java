/*
 * Shows one promotional app entry, chosen at random, in an ad container of the host activity.
 * loadAD chooses the container and starts LoadDataTask. doInBackground merges the app's own
 * entries from an XML resource with third-party entries and returns one of them. onPostExecute
 * inflates a row with icon, title and description, wires a click that opens the entry's URL, and
 * puts the row in the container in place of any earlier one. Display and click events are recorded
 * with MobclickAgent when Constants.RECORD_UMENG_EVENT is set.
 */
package net.cybelia.spring2011.ad;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Random;

import net.cybelia.spring2011.R;
import net.cybelia.spring2011.ad.data.AbstractAdData;
import net.cybelia.spring2011.ad.data.AppAdData;
import net.cybelia.spring2011.ad.data.MyAppAdData;
import net.cybelia.spring2011.ad.util.AppsAdsUtils;
import net.cybelia.spring2011.ad.util.MyAppsAdsUtils;
import net.cybelia.spring2011.constant.Constants;
import net.cybelia.spring2011.util.AbstractAsyncTask;
import net.cybelia.spring2011.util.GlideDisplayUtils;
import net.cybelia.spring2011.util.NetworkUtils;
import net.cybelia.spring2011.util.NormalUtils;

public class MyNativeAdManager {
	/**
	 * A public static switch read by each LoadDataTask; when it is false, only entries from
	 * R.xml.native_ads are candidates.
	 */
	public static boolean SHOW_3RD_PART_APPS = true;

    private Activity mActivity;
    private FrameLayout mAdsContainer;
    public LayoutInflater mLayoutInflater;

    public MyNativeAdManager(Activity activity) {
        mActivity = activity;
        mLayoutInflater = LayoutInflater.from(activity);
    }

    public void loadAD() {
        loadAD(null);

    }
    /**
     * An explicit container wins, then the activity's adsContainer, then the earlier container.
     * The task still runs without a container, but onPostExecute then shows nothing.
     */
    public void loadAD(FrameLayout adsContainer) {
        if (adsContainer != null) {
            mAdsContainer = adsContainer;
        }
        else {
            if (mActivity != null) {
                mAdsContainer = mActivity.findViewById(R.id.adsContainer);
            }
        }

        new LoadDataTask().execute();
    }

    private class LoadDataTask extends AbstractAsyncTask<Void, AbstractAdData> {
    	private Context mContext;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Stored for doInBackground and onPostExecute to use.
            mContext = mActivity.getBaseContext();
        }

        @Override
        protected AbstractAdData doInBackground(Void... params) {
        	ArrayList<AbstractAdData> ads = new ArrayList<AbstractAdData>();
        	ArrayList<MyAppAdData> myAppAds = MyAppsAdsUtils.getMyAppsAds(mContext, R.xml.native_ads);
        	if (myAppAds != null) {
        		for (MyAppAdData data : myAppAds) {
        			if (data != null) {
        				ads.add(data);
					}
        		}
        	}
        	if (SHOW_3RD_PART_APPS) {
				ArrayList<AppAdData> app3rdAds = AppsAdsUtils.getInstance(mContext).getAppsAds();
				if (app3rdAds != null) {
					for (AppAdData data : app3rdAds) {
						if (data != null) {
							data.translate(mContext);
							ads.add(data);
						}
					}
				}
			}
			// nextInt(len) returns 0..len-1, so every entry is equally likely. For example, 3 own
			// entries and 2 third-party entries give len 5 and an index from 0 to 4. An empty list
			// returns null.
			int len = ads.size();
			if (len > 0) {
				Random rand = new Random();
				int index = rand.nextInt(len);
				if (index < len && index >=0) {
					return ads.get(index);
				}
			}

			return null;
		}

        @Override
        protected void onPostExecute(AbstractAdData adsData) {
            super.onPostExecute(adsData);

			// A row is shown only when a container exists, an entry was picked and the device is
			// connected; otherwise the container is left as it was.
			boolean isConnected = NetworkUtils.isConnected(mContext);
			if (mAdsContainer != null
					&& adsData != null && isConnected) {
				// Inflated against the container to get its layout params but not attached; it is
				// added below, after the old row is removed.
				View convertView = mLayoutInflater.inflate(R.layout.native_ads_app, mAdsContainer, false);
				ImageView imageAdIcon = convertView.findViewById(R.id.imageAdIcon);
				TextView textAdTitle = convertView.findViewById(R.id.textAdTitle);
				TextView textAdMessage = convertView.findViewById(R.id.textAdMessage);

				final String title = adsData.getName();
				String message = adsData.getDesc();
				final String sourceUrl = adsData.getUrl();

				if (adsData instanceof MyAppAdData) {
					int imageId = ((MyAppAdData) adsData).getIcon();
					imageAdIcon.setImageResource(imageId);
				}
				else if (adsData instanceof AppAdData) {
					String imageUrl = ((AppAdData) adsData).getImage();
					// A remote icon is loaded only for a non-empty URL when
					// NormalUtils.displayImage allows it; otherwise the default drawable is shown.
					if (!TextUtils.isEmpty(imageUrl) && NormalUtils.displayImage(mContext)) {
						GlideDisplayUtils.display(mContext, imageAdIcon, imageUrl, R.drawable.ic_image_default, R.drawable.ic_image_loading);
					}
					else {
						imageAdIcon.setImageResource(R.drawable.ic_image_default);
					}
				}
				textAdTitle.setText(title);
				textAdMessage.setText(message);
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						NormalUtils.openWeb(mActivity, title, sourceUrl);

						if (Constants.RECORD_UMENG_EVENT) {
							MobclickAgent.onEvent(mContext, "native_ad_click", title);
						}
					}
				});
				if (Constants.RECORD_UMENG_EVENT) {
					MobclickAgent.onEvent(mContext, "native_ad_display", title);
				}

				if (mAdsContainer.getVisibility() != View.VISIBLE) {
					mAdsContainer.setVisibility(View.VISIBLE);
				}
				// Clearing first keeps the container to a single row across repeated loadAD calls.
				if (mAdsContainer.getChildCount() > 0) {
					mAdsContainer.removeAllViews();
				}
				mAdsContainer.addView(convertView);

			}
        }
    }
}
