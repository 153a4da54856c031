/*
 * Adds image handling to web screens built on BaseActivity. A long press is checked by
 * displayWebImageMenu, and when it lands on an image a four-item dialog offers to save, preview,
 * share or copy the image URL. Saving first goes through a PermissionAgent for the storage
 * permissions. previewWebImage exposes a JavaScript object so page scripts can open
 * PreviewImageActivity directly. The agent is created in onCreate and receives each permission
 * result, so onCreate must run before the dialog is used.
 */
package net.cybelia.spring2011.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import net.cybelia.spring2011.R;
import net.cybelia.spring2011.app.AlertDialog;
import net.cybelia.spring2011.permission.PermissionAgent;
import net.cybelia.spring2011.util.ClipboardUtils;

public class BaseWebActivity extends BaseActivity {
    /**
     * Storage permissions asked for together, in one request under PERMISSION_REQUEST_CODE, before
     * an image is saved.
     */
    public static final String[] PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    public static final int PERMISSION_REQUEST_CODE = 8;

    private PermissionAgent mPermissionAgent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created here, not at field initialisation, because it needs this activity; the save
        // branch of the image dialog and onRequestPermissionsResult both rely on it being set.
        mPermissionAgent = PermissionAgent.create(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Only the request code reaches the agent; the permissions and grantResults arrays are not
        // passed on.
        mPermissionAgent.onRequestPermissionsResult(requestCode);
    }

    protected void previewWebImage(final Context context, WebView webView) {
        // Page script can call previewImageObject.previewImage(url) to open the preview screen for
        // that URL. The @JavascriptInterface annotation is what makes the method callable from the
        // page on newer Android versions.
        webView.addJavascriptInterface(new PreviewImageInterface() {
            @JavascriptInterface
            @Override
            public void previewImage(String url) {
                PreviewImageActivity.open(context, url);
            }
        }, "previewImageObject");
    }

    protected void setWebImageClick(WebView webView) {
        // 点击图片预览
        String script = readAsset("file:///android_asset/js/preview_image.js");
        webView.loadUrl(script);
    }

    /**
     * Returns true, consuming the long press, only when the touched element is an image or an
     * image inside a link. For any other hit type it returns false so default handling continues.
     */
    protected boolean displayWebImageMenu(WebView webContent) {
        final WebView.HitTestResult result = webContent.getHitTestResult();
        int type = result.getType();

        if (WebView.HitTestResult.IMAGE_TYPE == type || WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE == type) {
            // For both image hit types, getExtra holds the image's source URL.
            final String url = result.getExtra();

            displayImageOptionsDialog(url);

            return true;
        }

        return false;
    }

    protected void displayImageOptionsDialog(final String url) {
        new AlertDialog.Builder(this)
                .setDialogItems(R.array.browser_image_options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Positions follow the browser_image_options array: 0 save, 1 preview, 2
                        // share, 3 copy link. Any other index does nothing.
                        if (which == 0) { // 保存图片至本地
                            String permissionsReason = getString(R.string.reason_permission_read_write_external_storage);

                            // Saving is deferred to the action given to onHasPermission, so
                            // saveImageToSdcard runs only on the path where the agent reports the
                            // storage permissions as held.
                            mPermissionAgent.requestMorePermissions(permissionsReason, PERMISSIONS, PERMISSION_REQUEST_CODE)
                                    .onHasPermission(new PermissionAgent.Action() {
                                        @Override
                                        public void call() {
                                            saveImageToSdcard(url);
                                        }
                                    });
                        } else if (which == 1) { // 预览图片
                            PreviewImageActivity.open(BaseWebActivity.this, url);
                        } else if (which == 2) { // 分享
                            share(url);
                        } else if (which == 3) { // 复制链接
                            // Copies the image URL, not the image data, then confirms with a
                            // toast.
                            ClipboardUtils.copy(getBaseContext(), url);
                            toast(getBaseContext(), R.string.copy_success);
                        }
                    }
                })
                .show();
    }

    /**
     * The single method that the anonymous JavaScript bridge in previewWebImage implements.
     */
    private interface PreviewImageInterface {

        void previewImage(String url);
    }
}
