/*
 * One shared wrapper over a private SharedPreferences file that holds consent flags, start times,
 * text and card settings, the author and category of recommended texts, and reward dates.
 * getInstance keeps a single instance tied to the application context and rebuilds it when a
 * different context arrives. Every setter writes with apply(), so the value is visible to later
 * reads at once while the disk write happens in the background. Some keys get the versionCode
 * appended, so they fall back to their defaults after an upgrade.
 */
package net.cybelia.spring2011.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.format.DateFormat;

/**
 * 配置文件
 * 
 * 应用设置保存在SharedPreferences中
 */
public class Configuration {
	/**
	 * Renaming the file name or any key below leaves values saved under the old name unread, so
	 * existing users lose them.
	 */
	private static final String PREFS_NAME = "configuration";

	private static final String KEY_AGREE_PRIVACY_POLICY = "agree_privacy_policy";
	private static final String KEY_AGREE_REQUEST_PERMISSION = "agree_request_permission";
	private static final String KEY_ALWAYS_DISPLAY_ADS = "always_display_ads";
	private static final String KEY_START_APP_TIME = "start_app_time";
	// 以下两项按版本号保存，新版本重新计算
	private static final String KEY_START_APP_VERSION_TIME = "start_app_version_time_";
	/**
	 * The versionCode is appended at use, so with version 12 the key becomes
	 * "like_app_of_version_12".
	 */
	private static final String KEY_LIKE_APP_OF_VERSION = "like_app_of_version_";
	private static final String KEY_CONTENT_TEXT_SIZE_INDEX = "content_text_size_index";
	private static final String KEY_CARD_TEXT_SIZE = "card_text_size";
	private static final String KEY_CARD_TEXT_STYLE_INDEX = "card_text_style_index";
	private static final String KEY_CARD_DATE_TIME_FORMAT_INDEX = "card_date_time_format_index";
	private static final String KEY_SIGNATURE = "signature";
	private static final String KEY_AUTHOR = "author";
	private static final String KEY_CATEGORY = "category";
	private static final String KEY_CREATE_SHORT_CUT = "create_short_cut";
	private static final String KEY_AWARD_POINTS_FOR_NEW_USER = "award_points_for_new_user";
	// 以下两项保存最后一次奖励的日期，每天奖励一次
	private static final String KEY_AWARD_POINTS_FOR_SIGN_IN = "award_points_for_sign_in";
	private static final String KEY_AWARD_POINTS_FOR_CLICK_ADS = "award_points_for_click_ads";
	private static final String KEY_MESSAGE_UPDATED = "message_updated";

	// 默认内容字体尺寸（content_text_size_options中的“中”）
	private static final int DEFAULT_CONTENT_TEXT_SIZE_INDEX = 1;
	// 默认贺卡字体大小
	private static final int DEFAULT_CARD_TEXT_SIZE = 18;

	private static Configuration sInstance;

	private Context mContext;
	private SharedPreferences mPreferences;
	/**
	 * Stays 0 when the package lookup fails, and the per-version keys then end in "_0".
	 */
	private int mVersionCode;

	private Configuration(Context appContext) {
		mContext = appContext;
		mPreferences = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		try {
			mVersionCode = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	public static synchronized Configuration getInstance(Context context) {
		// Falls back to the given context when no application context is available.
		Context appContext = context.getApplicationContext();
		if (appContext == null) {
			appContext = context;
		}
		// 应用重建后（如测试中）换用新的上下文
		if (sInstance == null || sInstance.mContext != appContext) {
			sInstance = new Configuration(appContext);
		}
		return sInstance;
	}

	/* ===================== 隐私政策与权限 ====================== */
	public boolean getAgreePrivacyPolicy() {
		return mPreferences.getBoolean(KEY_AGREE_PRIVACY_POLICY, false);
	}

	public void setAgreePrivacyPolicy(boolean agree) {
		mPreferences.edit().putBoolean(KEY_AGREE_PRIVACY_POLICY, agree).apply();
	}

	public boolean getAgreeRequestPermission() {
		return mPreferences.getBoolean(KEY_AGREE_REQUEST_PERMISSION, false);
	}

	public void setAgreeRequestPermission(boolean agree) {
		mPreferences.edit().putBoolean(KEY_AGREE_REQUEST_PERMISSION, agree).apply();
	}

	/* ===================== 广告 ====================== */
	public boolean getAlwaysDisplayAds() {
		// Defaults to true, unlike the other boolean settings here, which default to false.
		return mPreferences.getBoolean(KEY_ALWAYS_DISPLAY_ADS, true);
	}

	public void setAlwaysDisplayAds(boolean display) {
		mPreferences.edit().putBoolean(KEY_ALWAYS_DISPLAY_ADS, display).apply();
	}

	/* ===================== 启动时间 ====================== */
	public long getStartAppTime() {
		// 0 means no start time has been recorded yet.
		return mPreferences.getLong(KEY_START_APP_TIME, 0);
	}

	public void setStartAppTime(long time) {
		mPreferences.edit().putLong(KEY_START_APP_TIME, time).apply();
	}

	public long getStartAppVersionTime() {
		// Read under the current version's key, so after an upgrade it returns 0 until set again.
		return mPreferences.getLong(KEY_START_APP_VERSION_TIME + mVersionCode, 0);
	}

	public void setStartAppVersionTime(long time) {
		mPreferences.edit().putLong(KEY_START_APP_VERSION_TIME + mVersionCode, time).apply();
	}

	/* ===================== 评价 ====================== */
	public boolean getLikeAppOfVersion() {
		return mPreferences.getBoolean(KEY_LIKE_APP_OF_VERSION + mVersionCode, false);
	}

	public void setLikeAppOfVersion(boolean like) {
		mPreferences.edit().putBoolean(KEY_LIKE_APP_OF_VERSION + mVersionCode, like).apply();
	}

	/* ===================== 字体与贺卡 ====================== */
	public int getContentTextSizeIndex() {
		// Defaults to index 1.
		return mPreferences.getInt(KEY_CONTENT_TEXT_SIZE_INDEX, DEFAULT_CONTENT_TEXT_SIZE_INDEX);
	}

	public void setContentTextSizeIndex(int index) {
		mPreferences.edit().putInt(KEY_CONTENT_TEXT_SIZE_INDEX, index).apply();
	}

	public int getCardTextSize() {
		return mPreferences.getInt(KEY_CARD_TEXT_SIZE, DEFAULT_CARD_TEXT_SIZE);
	}

	public void setCardTextSize(int textSize) {
		mPreferences.edit().putInt(KEY_CARD_TEXT_SIZE, textSize).apply();
	}

	public int getCardTextStyleIndex() {
		return mPreferences.getInt(KEY_CARD_TEXT_STYLE_INDEX, 0);
	}

	public void setCardTextStyleIndex(int index) {
		mPreferences.edit().putInt(KEY_CARD_TEXT_STYLE_INDEX, index).apply();
	}

	public int getCardDateTimeFormatIndex() {
		return mPreferences.getInt(KEY_CARD_DATE_TIME_FORMAT_INDEX, 0);
	}

	public void setCardDateTimeFormatIndex(int index) {
		mPreferences.edit().putInt(KEY_CARD_DATE_TIME_FORMAT_INDEX, index).apply();
	}

	public String getSignature() {
		// null when no signature was saved.
		return mPreferences.getString(KEY_SIGNATURE, null);
	}

	public void setSignature(String signature) {
		mPreferences.edit().putString(KEY_SIGNATURE, signature).apply();
	}

	/* ===================== 推荐短信 ====================== */
	public String getAuthor() {
		return mPreferences.getString(KEY_AUTHOR, null);
	}

	public void setAuthor(String author) {
		mPreferences.edit().putString(KEY_AUTHOR, author).apply();
	}

	public int getCategory() {
		// 0 when no category was chosen.
		return mPreferences.getInt(KEY_CATEGORY, 0);
	}

	public void setCategory(int columnId) {
		mPreferences.edit().putInt(KEY_CATEGORY, columnId).apply();
	}

	/* ===================== 快捷方式 ====================== */
	public boolean getCreateShortCut() {
		return mPreferences.getBoolean(KEY_CREATE_SHORT_CUT, false);
	}

	public void setCreateShortCut(boolean created) {
		mPreferences.edit().putBoolean(KEY_CREATE_SHORT_CUT, created).apply();
	}

	/* ===================== 积分奖励 ====================== */
	public boolean getAwardPointsForNewUser() {
		return mPreferences.getBoolean(KEY_AWARD_POINTS_FOR_NEW_USER, false);
	}

	public void setAwardPointsForNewUser(boolean awarded) {
		mPreferences.edit().putBoolean(KEY_AWARD_POINTS_FOR_NEW_USER, awarded).apply();
	}

	/**
	 * 今天是否还可以奖励签到积分
	 */
	public boolean getAwardPointsForSignIn() {
		// The stored value is the date of the last award; null (never awarded) or any earlier date
		// differs from today's string, so the result is true until setAwardPointsForSignIn runs on
		// the same day.
		return !today().equals(mPreferences.getString(KEY_AWARD_POINTS_FOR_SIGN_IN, null));
	}

	/**
	 * 记录今天已奖励签到积分
	 */
	public void setAwardPointsForSignIn() {
		// Must be called after awarding; until then getAwardPointsForSignIn keeps returning true
		// for the whole day.
		mPreferences.edit().putString(KEY_AWARD_POINTS_FOR_SIGN_IN, today()).apply();
	}

	/**
	 * 今天是否还可以奖励点击广告积分
	 */
	public boolean getAwardPointsForClickAds() {
		// Same daily check as sign-in, with a separate key, so each reward can be granted once per
		// day on its own.
		return !today().equals(mPreferences.getString(KEY_AWARD_POINTS_FOR_CLICK_ADS, null));
	}

	/**
	 * 记录今天已奖励点击广告积分
	 */
	public void setAwardPointsForClickAds() {
		mPreferences.edit().putString(KEY_AWARD_POINTS_FOR_CLICK_ADS, today()).apply();
	}

	private static String today() {
		// Uses the device clock in local time at day granularity, so a new day starts at local
		// midnight and a changed clock changes the result.
		return DateFormat.format("yyyy-MM-dd", System.currentTimeMillis()).toString();
	}

	/* ===================== 服务器短信更新 ====================== */
	/**
	 * 服务器最新短信的objectId与本地保存的不同，说明服务器短信已更新
	 */
	public boolean checkMessageUpdated(String objectId) {
		String oldObjectId = mPreferences.getString(KEY_MESSAGE_UPDATED, null);
		// A null id is never an update; when nothing is stored yet, any non-null id counts as one.
		// Call setMessageUpdated afterwards to mark the id as seen.
		return objectId != null && !objectId.equals(oldObjectId);
	}

	public void setMessageUpdated(String objectId) {
		mPreferences.edit().putString(KEY_MESSAGE_UPDATED, objectId).apply();
	}
}
