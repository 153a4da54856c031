/*
 * Fetches the list of advertised apps from an API address read from online config, keeps the
 * downloaded XML in a disk cache keyed by a hash of that address, and parses it with
 * AdsAppsUtils.analyzeXML. When an entry for the address already exists, it is read without
 * downloading.
 */
package net.cybelia.spring2011.util;

import android.content.Context;
import android.text.TextUtils;

import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

import libcore.io.DiskLruCache;

import net.cybelia.spring2011.data.AdAppData;

public class AdsAppsManager {
	
	public static final String ADS_APPS_UNIQUE_NAME = "ads_apps";
	
	private static final String KEY_ADS_APPS_API = "ads_apps_api";
	private String mAdsAppsApi;
	private Context mContext;
	private DiskLruCache mDiskLruCache;

	public AdsAppsManager(Context context) {
		mContext = context;
		mDiskLruCache = DiskLruCacheFactory.newInstance(mContext, ADS_APPS_UNIQUE_NAME, 1);
		// Online config is refreshed before the API address is read; a null or empty address makes
		// getAdApps skip everything and return null.
		MobclickAgent.updateOnlineConfig(mContext);
		mAdsAppsApi = NormalUtils.getConfigParams(mContext, KEY_ADS_APPS_API, null);
	}

	public static AdsAppsManager getInstance(Context context) {
		return new AdsAppsManager(context);
	}

	public ArrayList<AdAppData> getAdApps() {
		ArrayList<AdAppData> adApps = null;
		if (!TextUtils.isEmpty(mAdsAppsApi)) {
			try {
				if (mDiskLruCache != null && !mDiskLruCache.isClosed()) {
					// Keying by the hash of the address means a changed address misses the old
					// entry and triggers a fresh download.
					String key = MD5Utils.hashKey(mAdsAppsApi);
					DiskLruCache.Snapshot snapShot = mDiskLruCache.get(key);
					if (null == snapShot) {
						DiskLruCache.Editor editor = mDiskLruCache.edit(key);
						if (null != editor) {
							OutputStream outputStream = editor.newOutputStream(0);
							boolean isSuccess = false;
							try {
								// The entry is committed only when the download reports success;
								// otherwise it is aborted, no entry becomes readable, and the
								// later get returns null.
								isSuccess = NormalUtils.downloadUrlToStream(mAdsAppsApi, outputStream);
							} finally {
								outputStream.close();
								if (isSuccess) {
									editor.commit();
								} else {
									editor.abort();
								}
							}
							mDiskLruCache.flush();
							// The entry is read back after writing, so fresh and cached data are
							// parsed through the same snapshot path.
							snapShot = mDiskLruCache.get(key);
						}
					}
					if (null != snapShot) {
						adApps = AdsAppsUtils.analyzeXML(snapShot.getInputStream(0));
						snapShot.close();
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The cache is closed on every path, so a second call on the same manager finds it closed
		// and returns null; getInstance builds a new manager each time.
		destory();
		return adApps;
	}
	
	private void destory(){
		if (mDiskLruCache != null) {
			try {
				mDiskLruCache.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
