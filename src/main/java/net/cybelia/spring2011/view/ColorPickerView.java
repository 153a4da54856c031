/*
 * Draws a hue ring around a filled center circle and lets the user pick a color by touching the
 * ring. Lifting a touch that began and ended inside the circle reports the circle's color to the
 * listener. onMeasure makes the view square, and onSizeChanged sizes the sweep-gradient ring paint
 * from that square. onTouchEvent turns touch positions into angles, which pickColor maps onto the
 * same COLORS stops the gradient uses. The center paint's color is the shared state:
 * setCenterColor and pickColor write it, while onDraw and the touch-up read it.
 */
package net.cybelia.spring2011.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 颜色选择器
 * 
 * 外圈为色环，点击或拖动色环改变中心圆的颜色，点击中心圆确认所选颜色
 */
public class ColorPickerView extends View {
	// 默认尺寸(dp)
	private static final int DEFAULT_SIZE = 240;

	/**
	 * The first and last stops are equal, so the ring closes without a seam where the angle wraps
	 * from 1 back to 0.
	 */
	private static final int[] COLORS = new int[] {
			0xFFFF0000, 0xFFFF00FF, 0xFF0000FF, 0xFF00FFFF, 0xFF00FF00, 0xFFFFFF00, 0xFFFF0000
	};

	private Paint mRingPaint;
	private Paint mCenterPaint;
	private float mDensity;
	private OnColorChangedListener mListener;
	// 按下时是否在中心圆内
	private boolean mTrackingCenter = false;

	public ColorPickerView(Context context) {
		this(context, null);
	}

	public ColorPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDensity = context.getResources().getDisplayMetrics().density;
		mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mRingPaint.setStyle(Paint.Style.STROKE);
		mCenterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mCenterPaint.setColor(Color.WHITE);
	}

	public interface OnColorChangedListener {
		void onColorChanged(int color);
	}

	public void setOnColorChangedListener(OnColorChangedListener listener) {
		mListener = listener;
	}

	public void setCenterColor(int color) {
		mCenterPaint.setColor(color);
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int defaultSize = (int) (DEFAULT_SIZE * mDensity);
		// The smaller of the two resolved sizes keeps the view square. At density 2 the default is
		// 480 px, so an exact width of 300 with a wrap_content height measures 300x300.
		int size = Math.min(resolveSize(defaultSize, widthMeasureSpec), resolveSize(defaultSize, heightMeasureSpec));
		setMeasuredDimension(size, size);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The gradient is centered at (0, 0) because onDraw translates the canvas to the view's
		// center first.
		mRingPaint.setShader(new SweepGradient(0, 0, COLORS, null));
		// In a 300 px view the radius is 150, so the stroke is 60.
		mRingPaint.setStrokeWidth(getRadius() * 0.4f);
	}

	// 外圈半径
	private float getRadius() {
		return Math.min(getWidth(), getHeight()) / 2f;
	}

	// 中心圆半径
	private float getCenterRadius() {
		return getRadius() * 0.3f;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float radius = getRadius();
		// The stroke is centered half its width inside the edge so the ring's outer edge touches
		// the bounds. With 150 and 60 that puts the circle at 120, the ring spans 90 to 150, and
		// the center circle has radius 45.
		float ringRadius = radius - mRingPaint.getStrokeWidth() / 2;
		canvas.translate(getWidth() / 2f, getHeight() / 2f);
		canvas.drawCircle(0, 0, ringRadius, mRingPaint);
		canvas.drawCircle(0, 0, getCenterRadius(), mCenterPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Coordinates are taken relative to the center to match the canvas translation in onDraw.
		float x = event.getX() - getWidth() / 2f;
		float y = event.getY() - getHeight() / 2f;
		// Only the center circle counts as "inside". A touch in the gap between 45 and 90 px still
		// picks a color by its angle.
		boolean inCenter = Math.sqrt(x * x + y * y) <= getCenterRadius();

		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// The recorded state decides the whole gesture, so a drag that starts in the
				// center never changes the color.
				mTrackingCenter = inCenter;
				if (!inCenter) {
					pickColor(x, y);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (!mTrackingCenter) {
					pickColor(x, y);
				}
				break;
			case MotionEvent.ACTION_UP:
				// 在中心圆内松开，确认颜色
				if (mTrackingCenter && inCenter && mListener != null) {
					mListener.onColorChanged(mCenterPaint.getColor());
				}
				mTrackingCenter = false;
				break;
		}
		// Returning true for every event is what keeps MOVE and UP events arriving after DOWN.
		return true;
	}

	/**
	 * 根据触摸点的角度取色环上的颜色
	 */
	private void pickColor(float x, float y) {
		// atan2 returns -π to π. Screen y grows downward, so the angle increases clockwise, the
		// same direction as the sweep gradient.
		float angle = (float) Math.atan2(y, x);
		// 转换为0到1
		float unit = (float) (angle / (2 * Math.PI));
		// Touching straight up gives x=0, y=-1, so the angle is -π/2, unit is -0.25, and the wrap
		// makes it 0.75.
		if (unit < 0) {
			unit += 1;
		}
		mCenterPaint.setColor(interpColor(COLORS, unit));
		invalidate();
	}

	private static int interpColor(int[] colors, float unit) {
		// The clamps keep i + 1 in range. At unit 1, i would be 6 and i + 1 would overrun the
		// seven stops.
		if (unit <= 0) {
			return colors[0];
		}
		if (unit >= 1) {
			return colors[colors.length - 1];
		}
		// With unit 0.75, p = 0.75 * 6 = 4.5, so i = 4 and the fraction is 0.5, mixing stops 4 and
		// 5 halfway. That gives red 0 + round(127.5) = 128 and a result of 0xFF80FF00.
		float p = unit * (colors.length - 1);
		int i = (int) p;
		p -= i;
		int c0 = colors[i];
		int c1 = colors[i + 1];
		int a = ave(Color.alpha(c0), Color.alpha(c1), p);
		int r = ave(Color.red(c0), Color.red(c1), p);
		int g = ave(Color.green(c0), Color.green(c1), p);
		int b = ave(Color.blue(c0), Color.blue(c1), p);
		return Color.argb(a, r, g, b);
	}

	private static int ave(int s, int d, float p) {
		// Linear blend from s toward d, rounded. For example, ave(0, 255, 0.5) = 128.
		return s + Math.round(p * (d - s));
	}
}
