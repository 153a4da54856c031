/*
 * Runs an action only once a set of runtime permissions is granted, driving the request through
 * dialogs and toasts for either an Activity or a Fragment host. A caller gets an agent from
 * create, sets the reason, permissions and request code with requestMorePermissions, then passes
 * the action to onHasPermission; that order matters because the check reads mPermissions. Granted
 * permissions run the action at once, while refused ones get an explanation dialog whose allow
 * button issues the system request. The host must forward its permission result to
 * onRequestPermissionsResult, which checks again and then runs the action, shows a toast, or
 * offers the app settings.
 */
package net.cybelia.spring2011.permission;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import net.cybelia.spring2011.R;
import net.cybelia.spring2011.app.AlertDialog;
import net.cybelia.spring2011.util.PermissionUtils;

/**
 * 申请权限的触发器，使用时需配对以下几个时机。
 *
 * 调用{@code PermissionAgent.create()}的方法，
 * 调用该Activity/Fragment中的{@code PermissionAgent.onRequestPermissionsResult()}的方法。
 */
public class PermissionAgent {
    /**
     * Used for messages, toasts and opening settings; taken from the Activity's base context or
     * from the Fragment's context.
     */
    private Context mContext;
    /**
     * Only one of mActivity and mFragment is set, by whichever constructor ran, and every branch
     * tests mActivity first.
     */
    private Activity mActivity;
    private Fragment mFragment;
    private String mReason;
    private String[] mPermissions;
    private int mRequestCode;
    /**
     * Stored by onHasPermission and run by doNext once permissions are granted; while it is null,
     * nothing runs.
     */
    private Action mAction;

    // **************************
    //         Constructor
    // **************************

    private PermissionAgent(Activity activity) {
        mActivity = activity;
        mContext = mActivity.getBaseContext();
    }

    private PermissionAgent(Fragment fragment) {
        mFragment = fragment;
        mContext = mFragment.getContext();
    }

    /**
     * 将权限触发行为封装到Activity中。
     *
     * @param activity 开启申请权限的Activity
     * @return 新建的PermissionAgent对象
     */
    public static PermissionAgent create(Activity activity) {
        // Each call replaces the agent held in MAIN_PERMISSION_AGENT, so only the most recent one
        // is kept there.
        MAIN_PERMISSION_AGENT = new PermissionAgent(activity);
        return MAIN_PERMISSION_AGENT;
    }

    /**
     * 将权限触发行为封装到Fragment中。
     *
     * @param fragment 开启申请权限的Fragment
     * @return 新建的PermissionAgent对象
     */
    public static PermissionAgent create(Fragment fragment) {
        MAIN_PERMISSION_AGENT = new PermissionAgent(fragment);
        return MAIN_PERMISSION_AGENT;
    }

    // **************************
    //         Public API
    // **************************

    /**
     * 声明本次申请权限的行为。
     *
     * @param reason 申请权限的原因
     * @param permissions 申请权限的名称
     * @param requestCode 申请权限的请求码
     * @return 当前PermissionAgent对象
     */
    public PermissionAgent requestMorePermissions(String reason, String[] permissions, int requestCode) {
        mReason = reason;
        mPermissions = permissions;
        mRequestCode = requestCode;
        return this;
    }

    /**
     * 当拥有权限则执行相应方法，否则则申请权限，若用户同意申请，则执行该方法，反之，则不执行该方法。
     *
     * @param action 若拥有权限，则执行的方法
     */
    public void onHasPermission(Action action) {
        mAction = action;
        // When PermissionUtils.canMakeSmores() returns false, no runtime check is made and the
        // action runs straight away.
        if (PermissionUtils.canMakeSmores()) {
            if (mActivity != null) {
                PermissionUtils.checkMorePermissions(mActivity, mPermissions, mCheckPermissionCheckCallBack);
            } else if (mFragment != null) {
                PermissionUtils.checkMorePermissions(mFragment, mPermissions, mCheckPermissionCheckCallBack);
            }
        } else {
            doNext();
        }
    }

    /**
     * 记得在Activity/Fragment中重写该方法。
     * 若用户同意权限，则执行先前onHasPermission中的方法。
     * 否则若拒绝权限，则无法执行。
     *
     * @param requestCode 该次申请权限的请求码
     */
    public void onRequestPermissionsResult(int requestCode) {
        // Results with any other request code are ignored, so the host can forward every result
        // here; AppUpdateAgent passes its PERMISSION_REQUEST_CODE through requestMorePermissions.
        if (requestCode == mRequestCode) {
            if (mActivity != null) {
                // The permissions are checked again instead of reading grant results, which this
                // method does not receive, so the callback sees their current state.
                PermissionUtils.onRequestMorePermissionsResult(mActivity, mPermissions, mRequestPermissionCheckCallBack);
            } else if (mFragment != null) {
                PermissionUtils.onRequestMorePermissionsResult(mFragment, mPermissions, mRequestPermissionCheckCallBack);
            }
        }
    }

    // **************************
    //         Action
    // **************************

    public interface Action {
        void call();
    }

    // **************************
    //         Not public API
    // **************************

    private void doNext() {
        if (mAction != null) {
            mAction.call();
        }
    }

    /**
     * Shows a dialog that cannot be dismissed by cancelling, so the user must press a button. The
     * first button gives the refusal toast and the second runs the given listener. If a Fragment's
     * getActivity returns null, no dialog appears and the flow stops there.
     */
    private void showPermissionsDialog(String message, int sureId, DialogInterface.OnClickListener onClickListener) {
        Activity activity = null;
        if (mActivity != null) {
            activity = mActivity;
        } else if (mFragment != null) {
            activity = mFragment.getActivity();
        }

        if (activity != null) {
            new AlertDialog.Builder(activity)
                    .setDialogTitle(R.string.request_permission_title)
                    .setDialogMessage(message)
                    .setButton1(R.string.cancel_permission, mCancelListener)
                    .setButton2(sureId, onClickListener)
                    .setDialogCancelable(false)
                    .show();
        }
    }

    private void toast(String info) {
        Toast.makeText(mContext, info, Toast.LENGTH_LONG).show();
    }

    /**
     * Callback for the first check, made by onHasPermission. A refused permission gets the same
     * reason dialog whether or not the user chose not to be asked again, and its allow button
     * leads on to the system request.
     */
    private PermissionUtils.PermissionCheckCallBack mCheckPermissionCheckCallBack = new PermissionUtils.PermissionCheckCallBack() {
        @Override
        public void onHasPermission() {
            doNext();
        }

        @Override
        public void onUserHasAlreadyTurnedDown(String... permission) {
            String message = PermissionUtils.getAllowFunctionPermissionMessage(mContext, mReason, permission);
            if (message != null) {
                showPermissionsDialog(message, R.string.allow_permission, mAllowListener);
            }
        }

        @Override
        public void onUserHasAlreadyTurnedDownAndDontAsk(String... permission) {
            String message = PermissionUtils.getAllowFunctionPermissionMessage(mContext, mReason, permission);
            if (message != null) {
                showPermissionsDialog(message, R.string.allow_permission, mAllowListener);
            }
        }
    };

    /**
     * Callback for the check after the system request returns. A plain refusal only shows a toast.
     * A refusal with don't-ask-again instead offers a dialog that opens the app settings, since
     * the system no longer prompts for it.
     */
    private PermissionUtils.PermissionCheckCallBack mRequestPermissionCheckCallBack = new PermissionUtils.PermissionCheckCallBack() {
        @Override
        public void onHasPermission() {
            doNext();
        }

        @Override
        public void onUserHasAlreadyTurnedDown(String... permission) {
            // The refusal message is built from all the requested permissions, not only the
            // refused ones passed in.
            String message = PermissionUtils.getRefuseFunctionPermissionMessage(mContext, mPermissions);
            if (message != null) {
                toast(message);
            }
        }

        @Override
        public void onUserHasAlreadyTurnedDownAndDontAsk(String... permission) {
            final String message = PermissionUtils.getOpenFunctionPermissionMessage(mContext, permission);
            if (message != null) {
                showPermissionsDialog(message, R.string.open_permission, mOpenListener);
            }
        }
    };

    /**
     * Sends the system request with mRequestCode, so its answer has to reach
     * onRequestPermissionsResult for the flow to continue.
     */
    private DialogInterface.OnClickListener mAllowListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (mActivity != null) {
                PermissionUtils.requestMorePermissions(mActivity, mPermissions, mRequestCode);
            } else if (mFragment != null) {
                PermissionUtils.requestMorePermissions(mFragment, mPermissions, mRequestCode);
            }
        }
    };

    private DialogInterface.OnClickListener mOpenListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Opens the app's settings; no callback here resumes the action afterwards.
            PermissionUtils.openAppSetting(mContext);
        }
    };

    private DialogInterface.OnClickListener mCancelListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            String message = PermissionUtils.getRefuseFunctionPermissionMessage(mContext, mPermissions);
            if (message != null) {
                toast(message);
            }
        }
    };

    /**
     * Holds the agent most recently built by create; nothing in this class reads it back.
     */
    private static PermissionAgent MAIN_PERMISSION_AGENT;
}
