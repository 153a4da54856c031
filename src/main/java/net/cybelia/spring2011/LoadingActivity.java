/*
 * Splash screen that starts three jobs on a thread pool: a points award, a database import when
 * one is needed, and a two-second wait before moving on to AdsActivity. The worker threads do not
 * touch views; they post WHAT_TOAST messages carrying a ready-made string, or WHAT_ADS, to
 * MyHandler. MyHandler was created on the main thread, so it shows the toasts and starts the next
 * screen there. Back is consumed, so the splash cannot be dismissed early.
 */
package net.cybelia.spring2011;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import net.cybelia.spring2011.util.DBUtils;
import net.cybelia.spring2011.util.ThreadPoolUtils;
import net.youmi.android.offers.PointsManager;

public class LoadingActivity extends BaseActivity {
	private static final int WHAT_TOAST = 1;
	private static final int WHAT_ADS = 2;
	/**
	 * Fixed delay before the move to AdsActivity. Nothing waits for the import or the award to
	 * finish.
	 */
	private static final long WAIT_TIME = 2000L;

	private MyHandler mHandler;
	private TextView mTextInitData;
	private DBUtils mDBUtils;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loading);
		mShowAd = true;

		mDBUtils = DBUtils.getInstance(this);
		mHandler = new MyHandler(this);

		mTextInitData = (TextView) findViewById(R.id.textInitData);

		// The data notice is shown only when an import is going to run.
		boolean needImportDatabase = mDBUtils.needImportDatabase();

		init();

		if (needImportDatabase) {
			mTextInitData.setVisibility(View.VISIBLE);
			importDatabase();
		} else {
			mTextInitData.setVisibility(View.GONE);
		}

		toAds();
	}

	private void importDatabase() {
		ThreadPoolUtils.execute(importDatabaseTask);
	}

	private void init() {
		ThreadPoolUtils.execute(initDataTask);
	}

	private void toAds() {
		ThreadPoolUtils.execute(toAdsTask);
	}

	private Runnable toAdsTask = new Runnable() {
		@Override
		public void run() {
			try {
				Thread.sleep(WAIT_TIME);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			mHandler.sendEmptyMessage(WHAT_ADS);
		}
	};

	private Runnable importDatabaseTask = new Runnable() {
		@Override
		public void run() {
			if (mDBUtils.importInitDatabase()) {
				Message msg = Message.obtain();
				msg.what = WHAT_TOAST;
				msg.obj = getString(R.string.import_database_success, 5);
				mHandler.sendMessage(msg);
			} else {
				Message msg = Message.obtain();
				msg.what = WHAT_TOAST;
				msg.obj = getString(R.string.import_database_failed, 5);
				mHandler.sendMessage(msg);
			}
		}
	};

	private Runnable initDataTask = new Runnable() {
		@Override
		public void run() {
			// On first run, FIRST_DAY_POINTS are awarded only if the balance is zero or less. The
			// award flag is saved even when nothing was given, so this branch runs once. Later
			// runs award DAY_POINTS whenever mConfig.canAwardPoints allows, and hasAwardPoints
			// records each successful award.
			if (!mConfig.getAwardScore()) {
				if (PointsManager.getInstance(getBaseContext())
						.queryPoints() <= 0) {
					if (PointsManager.getInstance(getBaseContext())
							.awardPoints(FIRST_DAY_POINTS)) {
						Message msg = Message.obtain();
						msg.what = WHAT_TOAST;
						msg.obj = getString(R.string.award_successfully, FIRST_DAY_POINTS);
						mHandler.sendMessage(msg);

						mConfig.hasAwardPoints();
					}
				}

				mConfig.saveAwardScore(true);
			} else {
				if (mConfig.canAwardPoints()) {
					if (PointsManager.getInstance(getBaseContext())
							.awardPoints(DAY_POINTS)) {
						Message msg = Message.obtain();
						msg.what = WHAT_TOAST;
						msg.obj = getString(R.string.award_successfully, DAY_POINTS);
						mHandler.sendMessage(msg);

						mConfig.hasAwardPoints();
					}
				}
			}
		}
	};

	/**
	 * Holds the activity passed in at creation. WHAT_TOAST shows msg.obj as a toast, and WHAT_ADS
	 * starts AdsActivity and then finishes this screen, so back cannot return to the splash.
	 */
	private static final class MyHandler extends Handler {
		private Activity mActivity;

		public MyHandler(Activity activity) {
			this.mActivity = activity;
		}

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == WHAT_TOAST) {
				toast(mActivity, msg.obj.toString());
			} else if (msg.what == WHAT_ADS) {
				Intent intent = new Intent(mActivity, AdsActivity.class);
				mActivity.startActivity(intent);
				mActivity.finish();
			}
		};
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key press is consumed; every other key, including the back release, goes
		// to default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
