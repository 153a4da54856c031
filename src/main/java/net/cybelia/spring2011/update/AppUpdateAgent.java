/*
 * Starts app update checks through the Bmob update SDK, registering listeners on BmobUpdateAgent
 * before each check. When the update dialog reports status 6 and storage access is missing, a
 * PermissionAgent requests read and write storage access and starts a silent update once it is
 * granted. The plain checks can be skipped against a minimum version code taken from config. The
 * forced checks need a network connection first, and they show the version_is_newest toast when
 * the result status is 1.
 */
package net.cybelia.spring2011.update;

import android.Manifest;
import android.content.Context;
import android.widget.Toast;

import cn.bmob.v3.listener.BmobDialogButtonListener;
import cn.bmob.v3.listener.BmobUpdateListener;
import cn.bmob.v3.update.BmobUpdateAgent;
import cn.bmob.v3.update.UpdateResponse;

import java.util.List;

import net.cybelia.spring2011.R;
import net.cybelia.spring2011.permission.PermissionAgent;
import net.cybelia.spring2011.util.NetworkUtils;
import net.cybelia.spring2011.util.NormalUtils;
import net.cybelia.spring2011.util.PermissionUtils;

public class AppUpdateAgent {
    /**
     * The host must forward results carrying this code to
     * PermissionAgent.onRequestPermissionsResult, because the agent drops any other code.
     */
    public static final int PERMISSION_REQUEST_CODE = 8000;
    public static final String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public static void update(final Context context, final PermissionAgent permissionAgent) {
        // The dialog listener is set statically on BmobUpdateAgent, so it is registered here,
        // before BmobUpdateAgent.update starts the check.
        BmobUpdateAgent.setDialogListener(new BmobDialogButtonListener() {
            @Override
            public void onClick(int status) {
                switch (status) {
                    case 6:
                        // If every storage permission is already granted, this branch does nothing
                        // more; only a missing one leads to the request and then to silentUpdate.
                        if (!checkMorePermissions(context, PERMISSIONS)) {
                            final String reason = context.getString(R.string.reason_permission_read_write_external_storage);
                            permissionAgent.requestMorePermissions(reason, PERMISSIONS, PERMISSION_REQUEST_CODE)
                                    .onHasPermission(new PermissionAgent.Action() {
                                        @Override
                                        public void call() {
                                            BmobUpdateAgent.silentUpdate(context);
                                        }
                                    });
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        BmobUpdateAgent.update(context);
    }

    public static void update(Context context) {
        update(context, false);
    }

    public static void update(Context context, boolean forceForSpecifiedUpdateCode) {
        int updateCode = NormalUtils.getAppVersionCode(context);
        int specifiedUpdateCode = NormalUtils.getConfigParams("app_version_code", -1);
        // The check runs unless forcing is on, a config code is set, and the app's version code
        // has reached that code. For example, with forcing on and app_version_code 12, version 10
        // runs the check while 12 or 15 skip it. The default of -1 means no config value, so the
        // check always runs.
        if (!forceForSpecifiedUpdateCode || specifiedUpdateCode < 0 || updateCode < specifiedUpdateCode) {
            BmobUpdateAgent.update(context);
        }
    }

    /**
     * Works like the listener-based update above, but only with a connection, through
     * BmobUpdateAgent.forceUpdate, and with a toast when the result status is 1.
     */
    public static void forceUpdate(final Context context, final PermissionAgent permissionAgent) {
        if (NetworkUtils.isConnected(context)) {
            BmobUpdateAgent.setUpdateListener(new BmobUpdateListener() {
                @Override
                public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
                    if (updateStatus == 1) {
                        toast(context, R.string.version_is_newest);
                    }
                }
            });
            BmobUpdateAgent.setDialogListener(new BmobDialogButtonListener() {
                @Override
                public void onClick(int status) {
                    switch (status) {
                        case 6:
                            if (!checkMorePermissions(context, PERMISSIONS)) {
                                final String reason = context.getString(R.string.reason_permission_read_write_external_storage);
                                permissionAgent.requestMorePermissions(reason, PERMISSIONS, PERMISSION_REQUEST_CODE)
                                        .onHasPermission(new PermissionAgent.Action() {
                                            @Override
                                            public void call() {
                                                BmobUpdateAgent.silentUpdate(context);
                                            }
                                        });
                            }
                            break;
                        default:
                            break;
                    }
                }
            });
            BmobUpdateAgent.forceUpdate(context);
        } else {
            toast(context, R.string.no_network);
        }
    }

    /**
     * Variant without a dialog listener, so no storage permission request is handled here.
     */
    public static void forceUpdate(final Context context) {
        if (NetworkUtils.isConnected(context)) {
            BmobUpdateAgent.setUpdateListener(new BmobUpdateListener() {
                @Override
                public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
                    if (updateStatus == 1) {
                        toast(context, R.string.version_is_newest);
                    }
                }
            });
            BmobUpdateAgent.forceUpdate(context);
        } else {
            toast(context, R.string.no_network);
        }
    }

    public static boolean checkMorePermissions(Context context, String[] permissions) {
        // True when PermissionUtils returns a null or empty list for these permissions; callers
        // read false as some permission still missing.
        return isEmpty(PermissionUtils.checkMorePermissions(context, permissions));
    }

    public static boolean isEmpty(List<? extends Object> list) {
        // A null list counts as empty, so a missing result never causes a NullPointerException
        // here.
        return list == null || list.size() == 0;
    }

    public static void toast(Context context, String info) {
        Toast.makeText(context, info, Toast.LENGTH_LONG).show();
    }

    public static void toast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
    }

}
