/*
 * Groups static helpers used across the app: application context lookup, one shared OkHttp client,
 * typed reads of online parameters, package and channel info, and intents for the market, mail and
 * the in-app browser. It also holds storage paths and file URIs, HTTP download, small HTML
 * builders and local-day arithmetic. Online parameters come from the JSON text OnlineConfigAgent
 * stores and are reparsed on every read. Download, browser and online-config URLs all pass through
 * hostUrl, so the online.host system property redirects all of them. The only state is the lazily
 * created HTTP client.
 */
package net.cybelia.spring2011.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Patterns;
import android.webkit.URLUtil;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.cybelia.spring2011.R;
import net.cybelia.spring2011.activity.BrowserActivity;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 常用工具类
 */
public class NormalUtils {

	/**
	 * FileProvider的authority，与AndroidManifest中content.MyFileProvider一致
	 */
	private static final String FILE_PROVIDER_AUTHORITY = "net.cybelia.spring2011.fileprovider";

	/**
	 * 系统属性：设置后替换网址的协议、主机和端口，如"http://127.0.0.1:8080"
	 */
	private static final String PROPERTY_ONLINE_HOST = "online.host";

	/**
	 * Matches the scheme, host and optional port up to the first '/', '?' or '#', in any letter
	 * case.
	 */
	private static final Pattern HOST_PATTERN = Pattern.compile("^https?://[^/?#]*", Pattern.CASE_INSENSITIVE);

	/**
	 * 保存图片的目录名（位于系统相册目录Pictures下）
	 */
	private static final String IMAGE_DIR_NAME = "spring2011";

	private static final String FEEDBACK_EMAIL = "feedback@sample-vendor.example";

	/**
	 * The manifest meta-data key that getChannel reads.
	 */
	private static final String CHANNEL_META_DATA = "UMENG_CHANNEL";

	/**
	 * One day is 86,400,000 ms, and getLocalDay divides by it.
	 */
	private static final long DAY_MILLIS = 24 * 60 * 60 * 1000;

	/**
	 * Created lazily under the class lock by getHttpClient and shared with OnlineConfigAgent.
	 */
	private static OkHttpClient sHttpClient;

	/**
	 * 应用的Context，供不传Context的调用方（在线参数、积分、笑话缓存）使用
	 */
	public static Context getContext() {
		try {
			// Reaches the framework's currentApplication method by reflection. Any reflection
			// failure is rethrown unchecked as IllegalStateException.
			return (Context) Class.forName("android.app.ActivityThread")
					.getMethod("currentApplication").invoke(null);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 系统属性online.host设置时，用它替换url的协议、主机和端口（测试时指向本机服务器），否则原样返回。
	 */
	public static String hostUrl(String url) {
		String host = System.getProperty(PROPERTY_ONLINE_HOST);
		if (TextUtils.isEmpty(host) || url == null) {
			return url;
		}
		Matcher matcher = HOST_PATTERN.matcher(url);
		return matcher.find() ? host + url.substring(matcher.end()) : url;
	}

	/**
	 * A single client serves every request so that its connection pool and threads are reused.
	 */
	static synchronized OkHttpClient getHttpClient() {
		if (sHttpClient == null) {
			sHttpClient = new OkHttpClient();
		}
		return sHttpClient;
	}

	public static boolean isEmpty(Object[] array) {
		return array == null || array.length == 0;
	}

	public static boolean isEmpty(Collection<?> collection) {
		return collection == null || collection.isEmpty();
	}

	/* ===================== 在线参数 ====================== */

	/**
	 * 在线参数的值，没有该参数时为null
	 */
	private static Object getConfigParam(String key) {
		// The stored JSON is parsed again on every call, and an empty or absent store means no
		// parameters at all.
		String params = OnlineConfigAgent.getInstance().getConfigParams();
		if (TextUtils.isEmpty(params)) {
			return null;
		}
		try {
			Object value = new JSONObject(params).opt(key);
			// An explicit JSON null counts as a missing parameter.
			return JSONObject.NULL.equals(value) ? null : value;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 列表形式的在线参数：JSON数组，或以逗号分隔的字符串
	 * 
	 * @return 没有该参数时为null
	 */
	public static List<String> getConfigParams(String key) {
		Object value = getConfigParam(key);
		if (value == null) {
			return null;
		}
		List<String> list = new ArrayList<String>();
		if (value instanceof JSONArray) {
			JSONArray array = (JSONArray) value;
			for (int i = 0; i < array.length(); i++) {
				// optString returns non-string array items as text.
				list.add(array.optString(i));
			}
		} else {
			// Example: " a, ,b " gives [a, b], because items are trimmed and blank items are
			// dropped.
			for (String item : value.toString().split(",")) {
				if (!TextUtils.isEmpty(item.trim())) {
					list.add(item.trim());
				}
			}
		}
		return list;
	}

	public static String getConfigParams(String key, String defaultValue) {
		Object value = getConfigParam(key);
		// Any JSON value comes back as text, so the number 3 gives "3".
		return value != null ? value.toString() : defaultValue;
	}

	public static int getConfigParams(String key, int defaultValue) {
		Object value = getConfigParam(key);
		if (value != null) {
			try {
				// "12" and " 12 " give 12, while "1.5" or "abc" fall back to defaultValue.
				return Integer.parseInt(value.toString().trim());
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		return defaultValue;
	}

	public static boolean getConfigParams(String key, boolean defaultValue) {
		Object value = getConfigParam(key);
		// Only "true", in any letter case, gives true. Present values such as "1" or "yes" give
		// false, not defaultValue.
		return value != null ? Boolean.parseBoolean(value.toString().trim()) : defaultValue;
	}

	/* ===================== 应用信息 ====================== */

	public static int getAppVersionCode(Context context) {
		PackageInfo info = getPackageInfo(context);
		// Returns 0 when package info is unavailable, and DiskLruCacheFactory uses this value as
		// the cache version.
		return info != null ? info.versionCode : 0;
	}

	public static String getAppVersionName(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info != null ? info.versionName : null;
	}

	private static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 应用市场渠道，即AndroidManifest中meta-data UMENG_CHANNEL的值，没有时为null
	 */
	public static String getChannel(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			Bundle metaData = info.metaData;
			Object channel = metaData != null ? metaData.get(CHANNEL_META_DATA) : null;
			// A numeric meta-data value comes back as a number, so toString turns it into text.
			return channel != null ? channel.toString() : null;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 是否显示网络图片（在线参数display_image，默认显示）
	 */
	public static boolean displayImage(Context context) {
		// Returns true when the parameter is missing. Parsing follows getConfigParams(String,
		// boolean).
		return getConfigParams("display_image", true);
	}

	/* ===================== 打开其他页面 ====================== */

	/**
	 * 在应用市场中打开应用详情
	 */
	public static void installAppOnMarket(Context context, String packageName) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
		// NEW_TASK lets the intent start from a context that is not an Activity, such as the
		// application.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(context, intent);
	}

	/**
	 * 发邮件反馈意见
	 */
	public static void openFeedback(Context context) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + FEEDBACK_EMAIL));
		// The subject is the app name, the version name and the feedback label joined by spaces; a
		// null version name appears as "null".
		intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name) + " "
				+ getAppVersionName(context) + " " + context.getString(R.string.feedback));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(context, intent);
	}

	private static void startActivity(Context context, Intent intent) {
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// When no app handles the intent, a short failure toast is shown instead of letting
			// the exception propagate.
			Toast.makeText(context, R.string.open_failure, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 在内置浏览器中打开网页，显示给定的标题
	 */
	public static void openWeb(Context context, String title, String url) {
		openWeb(context, title, url, false);
	}

	/**
	 * 在内置浏览器中打开网页
	 * 
	 * @param title 标题
	 * @param displayWebTitle 是否以网页的标题代替title
	 */
	public static void openWeb(Context context, String title, String url, boolean displayWebTitle) {
		// Only the URL is rewritten by hostUrl; title is passed on as given.
		BrowserActivity.open(context, title, hostUrl(url), true, displayWebTitle, false, false, false);
	}

	/* ===================== 文件 ====================== */

	public static boolean hasSdcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 保存图片的目录：Pictures/spring2011
	 */
	public static File getImageRoot() {
		return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				IMAGE_DIR_NAME);
	}

	/**
	 * 保存图片的相对路径（MediaStore的RELATIVE_PATH）：Pictures/spring2011
	 */
	public static String getImageRelativePath() {
		return Environment.DIRECTORY_PICTURES + File.separator + IMAGE_DIR_NAME;
	}

	/**
	 * 应用私有的外部图片目录，无需存储权限
	 */
	public static File getExternalImageRoot(Context context) {
		return context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
	}

	/**
	 * 文件的Uri：Android 7.0及以上通过FileProvider，以下为file://
	 */
	public static Uri fromFile(Context context, File file) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			return FileProvider.getUriForFile(context, FILE_PROVIDER_AUTHORITY, file);
		}
		return Uri.fromFile(file);
	}

	/**
	 * 根据文件名猜测MIME类型，猜不出时按JPEG图片
	 */
	public static String guessMimeType(String path) {
		// Looks only at the file-name extension: "a.png" gives "image/png" and "photo" gives
		// "image/jpeg".
		String mimeType = URLConnection.guessContentTypeFromName(path);
		return mimeType != null ? mimeType : "image/jpeg";
	}

	/* ===================== 网络 ====================== */

	/**
	 * 下载url的内容写入os，url经过{@link #hostUrl}
	 * 
	 * @return 是否下载成功
	 */
	public static boolean downloadUrl(String url, OutputStream os) {
		Request request = new Request.Builder().url(hostUrl(url)).build();
		Response response = null;
		try {
			response = getHttpClient().newCall(request).execute();
			// Non-2xx responses return false without writing anything; bodies are copied in 8 KB
			// chunks.
			if (response.isSuccessful()) {
				InputStream in = response.body().byteStream();
				byte[] buffer = new byte[8 * 1024];
				int length;
				while ((length = in.read(buffer)) != -1) {
					os.write(buffer, 0, length);
				}
				// os is never closed here, because the caller owns it. If a read fails midway, os
				// keeps the bytes already written and the method returns false.
				return true;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (response != null) {
				// Closing the response releases its connection back to the client's pool.
				response.close();
			}
		}
		return false;
	}

	/**
	 * 证书：https的图片地址改用http，避免旧系统上证书校验失败
	 */
	public static String processSSL(String url) {
		if (url != null && url.regionMatches(true, 0, "https://", 0, "https://".length())) {
			return "http://" + url.substring("https://".length());
		}
		return url;
	}

	/**
	 * 是否为http/https网址
	 */
	public static boolean isUrl(String url) {
		// All three checks must pass: the string is non-empty, has an http(s) scheme and matches
		// the WEB_URL pattern.
		return !TextUtils.isEmpty(url) && URLUtil.isNetworkUrl(url) && Patterns.WEB_URL.matcher(url).matches();
	}

	/* ===================== 网页 ====================== */

	/**
	 * 只显示一张图片的网页
	 */
	public static String getImageHtml(String imageUrl) {
		if (TextUtils.isEmpty(imageUrl)) {
			return null;
		}
		return "<html><body style=\"margin:0;padding:0;\"><img src=\"" + imageUrl
				+ "\" style=\"width:100%;\"/></body></html>";
	}

	/**
	 * 网页中的图片加载失败时显示errorImageUrl
	 */
	public static String addErrorImage(String html, String errorImageUrl) {
		// Adds an onerror handler to every "<img " tag. Setting this.onerror=null first stops a
		// loop if errorImageUrl also fails to load.
		return html.replace("<img ", "<img onerror=\"this.onerror=null;this.src='" + errorImageUrl + "';\" ");
	}

	/* ===================== 时间 ====================== */

	/**
	 * 两个时间之间相隔的天数（按本地日期计），endTime在后为正。
	 */
	public static int timeInterval(long startTime, long endTime) {
		// Example: in UTC+8, 23:00 on one day and 01:00 on the next count as 1 day apart, although
		// only two hours separate them.
		return (int) (getLocalDay(endTime) - getLocalDay(startTime));
	}

	private static long getLocalDay(long time) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		// The zone and DST offsets in force at that instant shift UTC millis to local wall time.
		// floor keeps times before 1970 on the correct day.
		long localTime = time + calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET);
		return (long) Math.floor((double) localTime / DAY_MILLIS);
	}
}
