/*
 * Checks Android runtime permissions, requests them through an Activity or a Fragment, sorts the
 * outcome into one of three callback methods, and builds Chinese prompt texts that name the
 * permissions. The checkMorePermissions and onRequestMorePermissionsResult overloads all go
 * through check. check first collects the ungranted permissions with the Context overload, then
 * counts how many of them the host says need a rationale, and then picks a callback. That count
 * means different things before a request and after one, so the afterRequest flag must match the
 * moment of the call. The message builders share getPermissionNames and return null when no
 * permission is passed.
 */
package net.cybelia.spring2011.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import net.cybelia.spring2011.R;

/**
 * 运行时权限工具类
 * 
 * 检查、申请权限，根据申请结果回调，生成提示信息，打开应用设置。
 */
public class PermissionUtils {

	/**
	 * 权限检查结果的回调
	 */
	public interface PermissionCheckCallBack {
		/**
		 * 已拥有全部权限
		 */
		void onHasPermission();

		/**
		 * 有权限被拒绝，仍可再次申请
		 * 
		 * @param permission 未授予的权限
		 */
		void onUserHasAlreadyTurnedDown(String... permission);

		/**
		 * 申请前：权限从未申请过或已被拒绝并不再询问；申请后：有权限被拒绝并不再询问，只能到应用设置中开启
		 * 
		 * @param permission 未授予的权限
		 */
		void onUserHasAlreadyTurnedDownAndDontAsk(String... permission);
	}

	/**
	 * 是否需要运行时权限（Android 6.0及以上）
	 */
	public static boolean canMakeSmores() {
		// A result above LOLLIPOP_MR1 (API 22) means API 23 or later, where dangerous permissions
		// are granted at run time instead of at install.
		return Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1;
	}

	/**
	 * 检查权限
	 * 
	 * @return 未授予的权限，全部已授予时为空列表
	 */
	public static List<String> checkMorePermissions(Context context, String[] permissions) {
		// The list keeps the input order and any duplicates in it. An empty array gives an empty
		// list.
		List<String> list = new ArrayList<String>();
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
				list.add(permission);
			}
		}
		return list;
	}

	/**
	 * 申请权限前检查权限
	 */
	public static void checkMorePermissions(Activity activity, String[] permissions, PermissionCheckCallBack callBack) {
		// The activity serves both as the Context and as the rationale host. Passing a null
		// fragment makes check ask ActivityCompat.
		check(activity, activity, null, permissions, false, callBack);
	}

	public static void checkMorePermissions(Fragment fragment, String[] permissions, PermissionCheckCallBack callBack) {
		// The fragment must be attached, because its Context is used for the permission check.
		check(fragment.getContext(), null, fragment, permissions, false, callBack);
	}

	/**
	 * 申请权限，结果回调Activity/Fragment的onRequestPermissionsResult
	 */
	public static void requestMorePermissions(Activity activity, String[] permissions, int requestCode) {
		// The grant dialog's answer comes back to the activity's onRequestPermissionsResult with
		// this requestCode, and that is where onRequestMorePermissionsResult belongs.
		ActivityCompat.requestPermissions(activity, permissions, requestCode);
	}

	public static void requestMorePermissions(Fragment fragment, String[] permissions, int requestCode) {
		// Requesting through the fragment sends the result to the fragment's own
		// onRequestPermissionsResult, not the activity's.
		fragment.requestPermissions(permissions, requestCode);
	}

	/**
	 * 在onRequestPermissionsResult中检查申请结果
	 */
	public static void onRequestMorePermissionsResult(Activity activity, String[] permissions, PermissionCheckCallBack callBack) {
		check(activity, activity, null, permissions, true, callBack);
	}

	public static void onRequestMorePermissionsResult(Fragment fragment, String[] permissions, PermissionCheckCallBack callBack) {
		check(fragment.getContext(), null, fragment, permissions, true, callBack);
	}

	private static void check(Context context, Activity activity, Fragment fragment, String[] permissions,
			boolean afterRequest, PermissionCheckCallBack callBack) {
		// Granted permissions are dropped here, so every callback below receives only the missing
		// ones.
		List<String> denied = checkMorePermissions(context, permissions);
		if (denied.isEmpty()) {
			callBack.onHasPermission();
			return;
		}
		// 需要向用户解释的权限：之前被拒绝过且未勾选不再询问
		int rationale = 0;
		for (String permission : denied) {
			// A non-null fragment takes precedence. Otherwise the activity must be non-null.
			boolean show = fragment != null ? fragment.shouldShowRequestPermissionRationale(permission)
					: ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
			if (show) {
				rationale++;
			}
		}
		// The list is converted to an array because the callbacks take varargs.
		String[] array = denied.toArray(new String[denied.size()]);
		// 申请前：都无需解释，说明从未申请过或已不再询问；申请后：有一个无需解释即已不再询问
		boolean dontAsk = afterRequest ? rationale < denied.size() : rationale == 0;
		if (dontAsk) {
			callBack.onUserHasAlreadyTurnedDownAndDontAsk(array);
		} else {
			callBack.onUserHasAlreadyTurnedDown(array);
		}
	}

	/**
	 * 打开应用详情设置页
	 */
	public static void openAppSetting(Context context) {
		// The "package" URI with this app's package name opens this app's own details page.
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
				Uri.fromParts("package", context.getPackageName(), null));
		// NEW_TASK is required when the context is not an Activity, such as an application
		// context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * 启动应用时，请求允许权限的提示
	 */
	public static String getAllowAppPermissionMessage(Context context, String... permission) {
		String names = getPermissionNames(permission);
		if (names == null) {
			return null;
		}
		return "为了正常使用" + context.getString(R.string.app_name) + "，请允许" + names + "权限。";
	}

	/**
	 * 启动应用时，权限被拒绝并不再询问，提示到设置中开启
	 */
	public static String getOpenAppPermissionMessage(Context context, String... permission) {
		String names = getPermissionNames(permission);
		if (names == null) {
			return null;
		}
		String appName = context.getString(R.string.app_name);
		return appName + "需要" + names + "权限才能正常使用，请在“设置-应用-" + appName + "-权限”中开启。";
	}

	/**
	 * 使用某功能时，请求允许权限的提示
	 * 
	 * @param reason 申请权限的原因
	 */
	public static String getAllowFunctionPermissionMessage(Context context, String reason, String... permission) {
		String names = getPermissionNames(permission);
		if (names == null) {
			return null;
		}
		String message = "请允许" + names + "权限。";
		// A null or empty reason gives the prompt alone. Otherwise the reason comes first,
		// followed by a line break.
		return TextUtils.isEmpty(reason) ? message : reason + "\n" + message;
	}

	/**
	 * 使用某功能时，权限被拒绝的提示
	 */
	public static String getRefuseFunctionPermissionMessage(Context context, String... permission) {
		String names = getPermissionNames(permission);
		if (names == null) {
			return null;
		}
		return "您拒绝了" + names + "权限，该功能无法使用。";
	}

	/**
	 * 使用某功能时，权限被拒绝并不再询问，提示到设置中开启
	 */
	public static String getOpenFunctionPermissionMessage(Context context, String... permission) {
		String names = getPermissionNames(permission);
		if (names == null) {
			return null;
		}
		return "该功能需要" + names + "权限，请在“设置-应用-" + context.getString(R.string.app_name) + "-权限”中开启。";
	}

	/**
	 * 权限的中文名称，以顿号分隔，同名只出现一次；没有权限时为null。
	 */
	private static String getPermissionNames(String... permissions) {
		// Null or empty input returns null, and every message builder passes that null straight
		// back to its caller.
		if (permissions == null || permissions.length == 0) {
			return null;
		}
		List<String> names = new ArrayList<String>();
		for (String permission : permissions) {
			String name;
			// Both storage permissions share one name, and so do both location permissions.
			if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission)
					|| Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
				name = "存储";
			} else if (Manifest.permission.CAMERA.equals(permission)) {
				name = "相机";
			} else if (Manifest.permission.READ_PHONE_STATE.equals(permission)) {
				name = "电话";
			} else if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permission)
					|| Manifest.permission.ACCESS_COARSE_LOCATION.equals(permission)) {
				name = "位置";
			} else {
				// An unmapped permission keeps the text after its last dot, so
				// "android.permission.RECORD_AUDIO" becomes "RECORD_AUDIO". A string with no dot
				// is kept whole, because -1 + 1 = 0.
				name = permission.substring(permission.lastIndexOf('.') + 1);
			}
			// Names are de-duplicated, so [CAMERA, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE]
			// yields "相机、存储".
			if (!names.contains(name)) {
				names.add(name);
			}
		}
		return TextUtils.join("、", names);
	}
}
