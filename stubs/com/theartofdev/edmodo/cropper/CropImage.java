// Stand-in for Android-Image-Cropper (com.theartofdev.edmodo.cropper): CropImage.activity(source)
// .setOutputUri(out).setAspectRatio(x, y).start(activity) opens CropImageActivity for result with request
// code CROP_IMAGE_ACTIVITY_REQUEST_CODE; it answers RESULT_OK (data = the output uri) or
// CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE. CropImageActivity must be registered in the manifest.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class CropImage {
	public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;
	public static final int CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204;

	static final String EXTRA_SOURCE = "CROP_IMAGE_EXTRA_SOURCE";
	static final String EXTRA_OUTPUT = "CROP_IMAGE_EXTRA_OUTPUT";
	static final String EXTRA_ASPECT_X = "CROP_IMAGE_EXTRA_ASPECT_X";
	static final String EXTRA_ASPECT_Y = "CROP_IMAGE_EXTRA_ASPECT_Y";
	static final String EXTRA_ERROR = "CROP_IMAGE_EXTRA_ERROR";

	private CropImage() {
	}

	public static ActivityBuilder activity(Uri uri) {
		return new ActivityBuilder(uri);
	}

	public static final class ActivityBuilder {
		private final Uri mSource;
		private Uri mOutput;
		private int mAspectX, mAspectY;

		private ActivityBuilder(Uri source) {
			mSource = source;
		}

		public ActivityBuilder setOutputUri(Uri outputUri) {
			mOutput = outputUri;
			return this;
		}

		/** A ratio with a side of 0 or less (a view not laid out yet) crops nothing away. */
		public ActivityBuilder setAspectRatio(int aspectRatioX, int aspectRatioY) {
			mAspectX = aspectRatioX;
			mAspectY = aspectRatioY;
			return this;
		}

		public Intent getIntent(Context context) {
			return new Intent(context, CropImageActivity.class)
					.putExtra(EXTRA_SOURCE, mSource)
					.putExtra(EXTRA_OUTPUT, mOutput)
					.putExtra(EXTRA_ASPECT_X, mAspectX)
					.putExtra(EXTRA_ASPECT_Y, mAspectY);
		}

		public void start(Activity activity) {
			activity.startActivityForResult(getIntent(activity), CROP_IMAGE_ACTIVITY_REQUEST_CODE);
		}
	}
}
