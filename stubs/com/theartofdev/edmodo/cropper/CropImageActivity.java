// Stand-in for Android-Image-Cropper's crop screen (com.theartofdev.edmodo.cropper): no user interaction;
// in onCreate it cuts the largest centred area of the asked aspect ratio out of the source image, writes
// it to the output uri (PNG if its path ends in .png, else JPEG; a cache file when no uri was given) and
// finishes with RESULT_OK and the output uri as data, or with CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		try {
			Uri source = intent.getParcelableExtra(CropImage.EXTRA_SOURCE);
			Uri output = intent.getParcelableExtra(CropImage.EXTRA_OUTPUT);
			if (output == null) {
				output = Uri.fromFile(new File(getCacheDir(), "cropped.jpg"));
			}
			Bitmap bitmap = crop(decode(source), intent.getIntExtra(CropImage.EXTRA_ASPECT_X, 0),
					intent.getIntExtra(CropImage.EXTRA_ASPECT_Y, 0));
			write(bitmap, output);
			setResult(RESULT_OK, new Intent().setData(output));
		} catch (Exception e) {
			Log.w("CropImageActivity", "crop failed", e);
			setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE,
					new Intent().putExtra(CropImage.EXTRA_ERROR, String.valueOf(e)));
		}
		finish();
	}

	private Bitmap decode(Uri source) throws IOException {
		if (source == null) {
			throw new IOException("no source uri");
		}
		InputStream in = "file".equals(source.getScheme()) ? new FileInputStream(source.getPath())
				: getContentResolver().openInputStream(source);
		try {
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			if (bitmap == null) {
				throw new IOException("not an image: " + source);
			}
			return bitmap;
		} finally {
			in.close();
		}
	}

	private static Bitmap crop(Bitmap src, int aspectX, int aspectY) {
		int w = src.getWidth(), h = src.getHeight();
		if (aspectX <= 0 || aspectY <= 0) {
			return src;
		}
		int cw = w, ch = (int) ((long) w * aspectY / aspectX);
		if (ch > h) {
			ch = h;
			cw = (int) ((long) h * aspectX / aspectY);
		}
		cw = Math.max(cw, 1);
		ch = Math.max(ch, 1);
		return Bitmap.createBitmap(src, (w - cw) / 2, (h - ch) / 2, cw, ch);
	}

	private void write(Bitmap bitmap, Uri output) throws IOException {
		OutputStream out;
		if ("file".equals(output.getScheme())) {
			File file = new File(output.getPath());
			File dir = file.getParentFile();
			if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
				throw new IOException("cannot create " + dir);
			}
			out = new FileOutputStream(file);
		} else {
			out = getContentResolver().openOutputStream(output);
		}
		try {
			String path = output.getPath();
			boolean png = path != null && path.toLowerCase().endsWith(".png");
			if (!bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out)) {
				throw new IOException("cannot write " + output);
			}
		} finally {
			out.close();
		}
	}
}
