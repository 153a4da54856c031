/*
 * Keeps one integer balance in a private SharedPreferences file and reads it fresh on every call.
 * A single lazily created instance with synchronized methods keeps the read-then-write steps in
 * awardPoints and spendPoints from interleaving within this process. NormalUtils.getContext() must
 * be usable before any call.
 */
package net.cybelia.spring2011.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 积分管理器
 * 
 * 积分余额保存在本地SharedPreferences中，可查询、奖励、消耗，消耗不能超过余额。
 */
public class PointsManager {

	private static final String PREFERENCES_NAME = "points";
	private static final String KEY_POINTS = "points";

	private static PointsManager sInstance;

	private PointsManager() {
	}

	public static synchronized PointsManager getInstance() {
		if (sInstance == null) {
			sInstance = new PointsManager();
		}
		return sInstance;
	}

	private SharedPreferences getPreferences() {
		return NormalUtils.getContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * 查询积分余额
	 */
	public synchronized int queryPoints() {
		// A missing key reads as 0, so a new install starts with an empty balance.
		return getPreferences().getInt(KEY_POINTS, 0);
	}

	/**
	 * 奖励积分
	 * 
	 * @param amount 奖励的积分数，须大于0
	 * @return 是否奖励成功
	 */
	public synchronized boolean awardPoints(int amount) {
		if (amount <= 0) {
			return false;
		}
		// commit writes synchronously and returns whether the write succeeded, and that result is
		// what awardPoints returns.
		return getPreferences().edit().putInt(KEY_POINTS, queryPoints() + amount).commit();
	}

	/**
	 * 消耗积分
	 * 
	 * @param amount 消耗的积分数，须大于0且不超过余额
	 * @return 是否消耗成功，余额不足时不消耗
	 */
	public synchronized boolean spendPoints(int amount) {
		int points = queryPoints();
		// With a balance of 10, spending 10 leaves 0 and returns true. Spending 11, 0 or -1
		// returns false and leaves the balance unchanged.
		if (amount <= 0 || amount > points) {
			return false;
		}
		return getPreferences().edit().putInt(KEY_POINTS, points - amount).commit();
	}
}
