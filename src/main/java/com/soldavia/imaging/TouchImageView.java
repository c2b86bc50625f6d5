/*
 * An image view that draws through its own matrix. Every frame change resets the matrix to fit the
 * whole picture centred and sets zoom back to 1. Pinch steps then scale that matrix around the
 * fingers' focus, and zoom tracks the total factor relative to the fit so it can be clamped.
 */
package com.soldavia.imaging;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that shows the whole picture after each layout and zooms it with a two-finger
 * pinch around the fingers, from the whole picture up to MAX_ZOOM times that.
 */
public class TouchImageView extends ImageView {

	private static final float MAX_ZOOM = 5f;
	private final Matrix matrix = new Matrix();
	/**
	 * The scale relative to the fitted picture: 1 shows the whole picture, and MAX_ZOOM is the
	 * largest allowed.
	 */
	private float zoom = 1f;
	private final ScaleGestureDetector detector;

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		detector = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector d) {
						// Clamps each step so zoom times factor stays between 1 and MAX_ZOOM. At
						// zoom 4 a step of 1.5 becomes 1.25, reaching 5; at zoom 1 a step of 0.8
						// becomes 1, so the picture never shrinks below the fit.
						float factor = Math.max(1f / zoom,
								Math.min(d.getScaleFactor(), MAX_ZOOM / zoom));
						zoom *= factor;
						matrix.postScale(factor, factor, d.getFocusX(), d.getFocusY());
						setImageMatrix(matrix);
						return true;
					}
				});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		detector.onTouchEvent(event);
		// Always consumes the event, so the view keeps getting the rest of the gesture after the
		// first touch.
		return true;
	}

	@Override
	protected boolean setFrame(int l, int t, int r, int b) {
		boolean changed = super.setFrame(l, t, r, b);
		Drawable d = getDrawable();
		if (d != null) {
			// fit the whole picture, centred
			matrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
					new RectF(0, 0, r - l, b - t), Matrix.ScaleToFit.CENTER);
			// A layout pass discards any pinch zoom, because the fit matrix replaces the old one.
			zoom = 1f;
			setImageMatrix(matrix);
		}
		return changed;
	}
}
