/*
 * Keeps the JSON object of remote settings in private SharedPreferences and refreshes it at most
 * once every twelve hours. updateOnlineConfig checks the stored time of the last success and then
 * fetches asynchronously on the shared OkHttp client. Only a successful response that parses as a
 * JSON object replaces the stored text and time. getConfigParams returns that raw text, which
 * NormalUtils parses for each parameter. A single instance is created lazily and shared.
 */
package net.cybelia.spring2011.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 在线参数
 * 
 * 从服务器获取JSON格式的在线参数，连同获取时间保存在SharedPreferences中，超过更新间隔后重新获取。
 * 各参数通过{@link NormalUtils#getConfigParams}读取。
 */
public class OnlineConfigAgent {

	/**
	 * 在线参数地址，可由系统属性online.host替换协议、主机和端口，见{@link NormalUtils#hostUrl}
	 */
	private static final String ONLINE_CONFIG_URL = "http://www.sample-vendor.example/config/net.cybelia.spring2011.json";

	/**
	 * 更新间隔：12小时
	 */
	private static final long UPDATE_INTERVAL = 12 * 60 * 60 * 1000;

	private static final String PREFERENCES_NAME = "online_config";
	private static final String KEY_CONFIG_PARAMS = "config_params";
	private static final String KEY_UPDATE_TIME = "update_time";

	private static OnlineConfigAgent sInstance;

	private OnlineConfigAgent() {
	}

	public static synchronized OnlineConfigAgent getInstance() {
		if (sInstance == null) {
			sInstance = new OnlineConfigAgent();
		}
		return sInstance;
	}

	private SharedPreferences getPreferences() {
		return NormalUtils.getContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * 距上次获取超过更新间隔（或从未获取）时，在后台重新获取在线参数。
	 */
	public void updateOnlineConfig() {
		final SharedPreferences preferences = getPreferences();
		long updateTime = preferences.getLong(KEY_UPDATE_TIME, 0);
		// update_time is written only after a success, so after a failure every call tries again.
		// A stored time of 0 (never fetched) always passes the check.
		if (System.currentTimeMillis() - updateTime < UPDATE_INTERVAL) {
			return;
		}
		Request request = new Request.Builder().url(NormalUtils.hostUrl(ONLINE_CONFIG_URL)).build();
		NormalUtils.getHttpClient().newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				e.printStackTrace();
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				try {
					if (response.isSuccessful()) {
						String params = response.body().string();
						// 只保存合法的JSON对象
						new JSONObject(params);
						// commit blocks until written, but onResponse runs on an OkHttp background
						// thread rather than the UI thread.
						preferences.edit()
								.putString(KEY_CONFIG_PARAMS, params)
								.putLong(KEY_UPDATE_TIME, System.currentTimeMillis())
								.commit();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					// Runs on every path, so the connection is released even when the response is
					// unsuccessful or its body is not a JSON object.
					response.close();
				}
			}
		});
	}

	/**
	 * 在线参数的更新间隔（毫秒）
	 */
	public long getOnlineConfigUpdateInterval() {
		return UPDATE_INTERVAL;
	}

	/**
	 * 全部在线参数（JSON），未获取过时为null
	 */
	public String getConfigParams() {
		return getPreferences().getString(KEY_CONFIG_PARAMS, null);
	}
}
