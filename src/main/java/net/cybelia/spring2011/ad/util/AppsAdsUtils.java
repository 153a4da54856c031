/*
 * Gets the app ad list from a configured API URL and caches the raw response on disk under the MD5
 * hash of that URL. The constructor opens the disk cache and reads the API URL from the config
 * parameters. getAppsAds reads the cached entry, or downloads the body on a miss, and then parses
 * it with MyAppsAdsUtils.analyzeXML. The cache is closed before getAppsAds returns, so each
 * instance serves one call, and getInstance hands out a fresh one each time.
 */
package net.cybelia.spring2011.ad.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import libcore.io.DiskLruCache;

import net.cybelia.spring2011.ad.data.AppAdData;
import net.cybelia.spring2011.util.DiskLruCacheFactory;
import net.cybelia.spring2011.util.MD5Utils;
import net.cybelia.spring2011.util.NormalUtils;

/**
 * 应用广告
 */
public class AppsAdsUtils {
    private Context mContext;
    private String mAdsAppsApi;
    private DiskLruCache mDiskLruCache;

    public static AppsAdsUtils getInstance(Context ctx) {
        return new AppsAdsUtils(ctx);
    }

    public AppsAdsUtils(Context ctx) {
        this.mContext = ctx;
        mDiskLruCache = DiskLruCacheFactory.newInstance(ctx, "ads_apps", 1);
        mAdsAppsApi = NormalUtils.getConfigParams("ads_apps_api", null);
    }

    public ArrayList<AppAdData> getAppsAds() {
        ArrayList<AppAdData> adsApps = null;
        // Returns null when no API URL is configured or the cache could not be opened or is
        // already closed.
        if (!TextUtils.isEmpty(mAdsAppsApi) && mDiskLruCache != null && !mDiskLruCache.isClosed()) {
            try {
                String key = MD5Utils.hashKey(mAdsAppsApi);
                DiskLruCache.Snapshot snapshot = mDiskLruCache.get(key);
                if (snapshot == null) { // 有效内容不存在，尝试下载请求URL内容
                    // The cache gives no editor while another edit of the same key is open, and in
                    // that case the entry stays missing and null is returned.
                    DiskLruCache.Editor editor = mDiskLruCache.edit(key);
                    if (editor != null) {
                        OutputStream os = editor.newOutputStream(0);
                        boolean isSuccess = false;
                        try {
                            isSuccess = NormalUtils.downloadUrl(mAdsAppsApi, os);
                        } finally {
                            os.close();
                            if (isSuccess)
                                editor.commit();
                            else
                                editor.abort();
                        }
                        mDiskLruCache.flush();
                        // Read again after the flush, so it is still null if the download was
                        // aborted.
                        snapshot = mDiskLruCache.get(key);
                    }
                }
                if (snapshot != null) {
                    InputStream is = snapshot.getInputStream(0);
                    // An exception in the download or parse is printed and the result stays null.
                    adsApps = MyAppsAdsUtils.analyzeXML(is);
                    snapshot.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Runs on every path, including early returns from a missing URL and caught exceptions.
        destroy();
        return adsApps;
    }

    private void destroy() {
        if (mDiskLruCache != null) {
            try {
                mDiskLruCache.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
