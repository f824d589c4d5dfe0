/*
 * Lets an image be zoomed with two fingers and dragged with one, both applied to one Matrix that
 * the view draws with. fit() resets that matrix to fit and centre the image whenever the drawable
 * or the view size changes, which also throws away any zoom or pan made so far. Every touch event
 * goes to the ScaleGestureDetector first, so onTouchEvent can skip panning while a pinch is under
 * way.
 */
package com.midetia.common;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView whose image starts fitted inside the view and centred, and is then zoomed with two
 * fingers and moved with one.
 */
public class Touch extends ImageView {
	private final Matrix matrix = new Matrix();
	private final ScaleGestureDetector scaleDetector;
	private float lastX, lastY;

	public Touch(Context context, AttributeSet attrs) {
		super(context, attrs);
		// MATRIX scale type makes the view draw with the image matrix, so the later setImageMatrix
		// calls take effect.
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(),
								detector.getFocusX(), detector.getFocusY());
						setImageMatrix(matrix);
						return true;
					}
				});
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fit();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fit();
	}

	/** Fits the image inside the view and centres it, once both have a size. */
	private void fit() {
		Drawable drawable = getDrawable();
		if (drawable != null && getWidth() > 0 && getHeight() > 0) {
			// CENTER scales uniformly and centres: a 200×100 image in a 400×400 view is scaled by
			// 2 and moved down by 100.
			matrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
					new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
			setImageMatrix(matrix);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
				matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
				setImageMatrix(matrix);
			}
			// The last point is updated even during a pinch, so a pan after the pinch starts from
			// where the finger is now instead of jumping.
			lastX = event.getX();
			lastY = event.getY();
			break;
		}
		// Answering true from ACTION_DOWN keeps the view receiving the rest of the gesture's
		// moves.
		return true;
	}
}
