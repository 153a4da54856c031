/*
 * Shows one image URL full screen, with buttons to save, share and close, and closes when the
 * photo itself is tapped. onCreate reads the URL from the intent and picks GIF or plain loading by
 * the file extension. Saving goes through PermissionAgent, which requests storage read and write
 * permission; saveImageToSdcard is called from the agent's onHasPermission action.
 * onRequestPermissionsResult forwards the request code to the same agent. Sharing passes the URL
 * string itself.
 */
package net.cybelia.spring2011.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;

import java.util.Locale;

import net.cybelia.spring2011.R;
import net.cybelia.spring2011.permission.PermissionAgent;
import net.cybelia.spring2011.util.GlideDisplayUtils;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class PreviewImageActivity extends BaseActivity implements View.OnClickListener,
        PhotoViewAttacher.OnPhotoTapListener {

    /**
     * The request code given to requestMorePermissions together with PERMISSIONS.
     */
    public static final int PERMISSION_REQUEST_CODE = 8;

    public static final String[] PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private PhotoView mImagePhoto;
    private ImageButton mBtnSave;
    private ImageButton mBtnClose;
    private ImageButton mBtnShare;

    private String mImageUrl;

    private PermissionAgent mPermissionAgent;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_image);

        mImagePhoto = findViewById(R.id.imagePhoto);
        mBtnSave = findViewById(R.id.btnSave);
        mBtnShare = findViewById(R.id.btnShare);
        mBtnClose = findViewById(R.id.btnClose);

        mBtnClose.setOnClickListener(this);
        mBtnSave.setOnClickListener(this);
        mBtnShare.setOnClickListener(this);
        mImagePhoto.setOnPhotoTapListener(this);

        mPermissionAgent = PermissionAgent.create(this);

        Intent intent = getIntent();
        if (intent != null) {
            mImageUrl = intent.getStringExtra("extra_url");
            // The extension test ignores case: "a.GIF" lowercases to "a.gif" and takes the GIF
            // path.
            if (!TextUtils.isEmpty(mImageUrl) && mImageUrl.toLowerCase(Locale.CHINESE).endsWith(".gif")) {
                GlideDisplayUtils.displayAsGif(getBaseContext(), mImagePhoto, mImageUrl, R.drawable.ic_big_default, R.drawable.ic_big_loading);
            } else {
                // Null and empty URLs also reach this plain display call.
                GlideDisplayUtils.display(getBaseContext(), mImagePhoto, mImageUrl, R.drawable.ic_big_default, R.drawable.ic_big_loading);
            }
        }
	}

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only the request code is forwarded; the permission names and grant results are not
        // passed to the agent.
        mPermissionAgent.onRequestPermissionsResult(requestCode);
    }

	@Override
	public void onClick(View v) {
		if (v == mBtnClose) {
			finish();
		} else if (v == mBtnSave) {
            // An empty URL shows a failure toast without asking for any permission.
            if (!TextUtils.isEmpty(mImageUrl)) {
                String reason = getString(R.string.reason_permission_read_write_external_storage);
                mPermissionAgent.requestMorePermissions(reason, PERMISSIONS, PERMISSION_REQUEST_CODE)
                        .onHasPermission(new PermissionAgent.Action() {
                            @Override
                            public void call() {
                                // Runs only inside the onHasPermission action, with the URL read
                                // in onCreate.
                                saveImageToSdcard(mImageUrl);
                            }
                        });
            } else {
                toast(getBaseContext(), R.string.save_image_failure);
            }
		} else if (v == mBtnShare) {
			if (!TextUtils.isEmpty(mImageUrl)) {
                share(mImageUrl);
			} else {
				toast(getBaseContext(), R.string.share_failure);
			}
		}
	}

    @Override
    public void onPhotoTap(View view, float x, float y) {
        // Only taps on the photo view close the screen.
        if (mImagePhoto == view) {
            finish();
        }
    }

    public static final void open(Context context, String url) {
        Intent intent = new Intent(context, PreviewImageActivity.class);
        // An empty URL leaves the extra out, so onCreate reads null and takes the non-GIF branch.
        if (!TextUtils.isEmpty(url)) {
            intent.putExtra("extra_url", url);
        }
        context.startActivity(intent);
    }
}
