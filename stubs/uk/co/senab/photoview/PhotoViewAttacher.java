// Stand-in for the PhotoView library (uk.co.senab.photoview): only the tap listener PhotoView reports to.
package uk.co.senab.photoview;

import android.view.View;

public class PhotoViewAttacher {
	public interface OnPhotoTapListener {
		/** x and y are the tap position as a fraction (0..1) of the view's width and height. */
		void onPhotoTap(View view, float x, float y);
	}
}
