// Stand-in for the PhotoView library (uk.co.senab.photoview): a plain ImageView (no zoom) that reports a
// tap, or a performClick(), to its OnPhotoTapListener.
package uk.co.senab.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class PhotoView extends ImageView {
	private PhotoViewAttacher.OnPhotoTapListener mTapListener;
	private float mTapX = 0.5f, mTapY = 0.5f;

	public PhotoView(Context context) {
		super(context);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PhotoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnPhotoTapListener(PhotoViewAttacher.OnPhotoTapListener listener) {
		mTapListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// Fractions of the whole view here; PhotoView measures taps against the displayed
			// image.
			mTapX = getWidth() > 0 ? event.getX() / getWidth() : 0.5f;
			mTapY = getHeight() > 0 ? event.getY() / getHeight() : 0.5f;
			performClick();
		}
		return true;
	}

	@Override
	public boolean performClick() {
		boolean handled = super.performClick();
		if (mTapListener != null) {
			mTapListener.onPhotoTap(this, mTapX, mTapY);
			handled = true;
		}
		mTapX = 0.5f;
		mTapY = 0.5f;
		return handled;
	}
}
