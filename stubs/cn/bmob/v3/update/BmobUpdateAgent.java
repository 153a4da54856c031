// Stand-in for the Bmob cloud SDK (cn.bmob.v3.update.BmobUpdateAgent): the app update check over the local
// JSON store (see cn.bmob.v3.BmobStore). Table "AppVersion", one row per release, fields:
//   version_i (int, the release's version code), version (String, its name), update_log (String, shown in
//   the dialog), path (String, apk URL; android_url is read when path is empty), isforce (boolean, the
//   dialog then has no "later" button and cannot be cancelled).
// The row with the highest version_i is compared with the app's versionCode. update and forceUpdate do
// the same check (this stand-in has no "ignore this version"): status 0 when it is newer (then a plain
// AlertDialog is shown on an Activity context), 1 when none is newer, -1 when the table cannot be read;
// the result goes to the update listener, if set, on the main looper. Dialog buttons report 6 (update
// now) and 7 (later) to the dialog listener; "update now" then opens the apk URL (ACTION_VIEW) when both
// storage permissions are held. silentUpdate opens the apk URL of a newer release without a dialog.
package cn.bmob.v3.update;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import cn.bmob.v3.BmobStore;
import cn.bmob.v3.listener.BmobDialogButtonListener;
import cn.bmob.v3.listener.BmobUpdateListener;

import org.json.JSONArray;
import org.json.JSONObject;

public class BmobUpdateAgent {
	private static final String TAG = "BmobUpdateAgent";
	private static BmobUpdateListener sUpdateListener;
	private static BmobDialogButtonListener sDialogListener;

	public static void setUpdateListener(BmobUpdateListener listener) {
		sUpdateListener = listener;
	}

	public static void setDialogListener(BmobDialogButtonListener listener) {
		sDialogListener = listener;
	}

	public static void update(Context context) {
		check(context, false);
	}

	public static void forceUpdate(Context context) {
		check(context, false);
	}

	public static void silentUpdate(Context context) {
		check(context, true);
	}

	private static void check(final Context context, final boolean silent) {
		BmobStore.post(new Runnable() {
			@Override
			public void run() {
				UpdateResponse newest;
				try {
					newest = newest();
				} catch (Exception e) {
					Log.w(TAG, "AppVersion not readable", e);
					report(-1, null);
					return;
				}
				if (newest == null || newest.version_i <= versionCode(context)) {
					report(1, null);
				} else if (silent) {
					download(context, newest);
				} else {
					report(0, newest);
					showDialog(context, newest);
				}
			}
		});
	}

	private static void report(int status, UpdateResponse response) {
		if (sUpdateListener != null) {
			sUpdateListener.onUpdateReturned(status, response);
		}
	}

	private static UpdateResponse newest() throws Exception {
		JSONArray rows = BmobStore.read("AppVersion");
		UpdateResponse newest = null;
		for (int i = 0; i < rows.length(); i++) {
			JSONObject row = rows.getJSONObject(i);
			int code = row.optInt("version_i", 0);
			if (newest == null || code > newest.version_i) {
				newest = new UpdateResponse();
				newest.version_i = code;
				newest.version = row.optString("version", "");
				newest.updateLog = row.optString("update_log", "");
				newest.path = row.optString("path", "");
				if (TextUtils.isEmpty(newest.path)) {
					newest.path = row.optString("android_url", "");
				}
				newest.isforce = row.optBoolean("isforce", false);
			}
		}
		return newest;
	}

	@SuppressWarnings("deprecation")
	private static int versionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	private static void showDialog(final Context context, final UpdateResponse response) {
		if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
			Log.i(TAG, "newer version " + response.version + ", no activity to show it on");
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(context)
				.setTitle("发现新版本 " + response.version)
				.setMessage(response.updateLog)
				.setCancelable(!response.isforce)
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (sDialogListener != null) {
							sDialogListener.onClick(6);
						}
						if (granted(context, Manifest.permission.READ_EXTERNAL_STORAGE)
								&& granted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
							download(context, response);
						}
					}
				});
		if (!response.isforce) {
			builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (sDialogListener != null) {
						sDialogListener.onClick(7);
					}
				}
			});
		}
		builder.show();
	}

	private static boolean granted(Context context, String permission) {
		return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}

	private static void download(Context context, UpdateResponse response) {
		if (TextUtils.isEmpty(response.path)) {
			return;
		}
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(response.path));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (Exception e) {
			Log.w(TAG, "cannot open " + response.path, e);
		}
	}
}
