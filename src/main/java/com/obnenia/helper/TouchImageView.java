/*
 * An ImageView in matrix mode, where one Matrix holds the fit, the pinch scale and the drag offset
 * together. fitImage resets the matrix to fit and centre the drawable whenever a drawable is set
 * or the size changes. onTouchEvent feeds the ScaleGestureDetector, whose onScale scales the
 * matrix around the pinch focus, and otherwise pans by the finger's movement. zoom tracks the
 * scale relative to the fit, so a pinch stays between MIN_ZOOM and MAX_ZOOM.
 */
package com.obnenia.helper;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Full-screen picture that can be zoomed with two fingers and dragged with one. The picture is
 * fitted into the view again whenever it changes or the view is resized.
 */
public class TouchImageView extends ImageView {

	/**
	 * With MIN_ZOOM at 1, a pinch cannot shrink the picture below its fitted size.
	 */
	private static final float MIN_ZOOM = 1f;
	private static final float MAX_ZOOM = 4f;

	private Matrix matrix;
	private ScaleGestureDetector scaleDetector;
	/**
	 * The last touch position, from which each move's drag distance is measured.
	 */
	private PointF last = new PointF();
	/** Zoom relative to the fitted picture. */
	private float zoom = 1f;

	public TouchImageView(Context context) 
	{
		super(context);
		init(context);
	}

	public TouchImageView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		init(context);
	}

	private void init(Context context) 
	{
		matrix = new Matrix();
		// In MATRIX mode the view draws with the matrix given to setImageMatrix instead of fitting
		// the picture itself.
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) 
			{
				float factor = detector.getScaleFactor();
				// Example: at zoom 3.5 with a factor of 1.5, the product 5.25 is clamped to 4. The
				// factor becomes 4/3.5 ≈ 1.143, so the matrix scales only by the part that stays
				// in range.
				float newZoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom * factor));
				factor = newZoom / zoom;
				zoom = newZoom;
				// Scaling about the focus point keeps the spot between the fingers under them.
				matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				setImageMatrix(matrix);
				return true;
			}
		});
		// During construction the view has no size yet, so this only resets the matrix;
		// onSizeChanged fits the picture later.
		fitImage();
	}

	@Override
	public void setImageDrawable(Drawable drawable) 
	{
		super.setImageDrawable(drawable);
		// The ImageView constructor may set a drawable before init has run.
		if (matrix != null) 
		{
			fitImage();
		}
	}

	@Override
	public void setImageResource(int resId) 
	{
		super.setImageResource(resId);
		if (matrix != null) 
		{
			fitImage();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) 
	{
		super.onSizeChanged(w, h, oldw, oldh);
		fitImage();
	}

	/**
	 * Scales the picture to fit the view and centres it.
	 */
	private void fitImage() 
	{
		Drawable drawable = getDrawable();
		int viewWidth = getWidth(), viewHeight = getHeight();
		// Resetting drops any earlier pinch and drag, so each new picture or size starts fitted at
		// zoom 1.
		matrix.reset();
		zoom = 1f;
		// A view without a size, or a drawable without an intrinsic size, gets the identity
		// matrix.
		if (drawable != null && viewWidth > 0 && viewHeight > 0 
				&& drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) 
		{
			float dw = drawable.getIntrinsicWidth(), dh = drawable.getIntrinsicHeight();
			// The smaller ratio makes both sides fit. Example: a 1000x500 picture in a 500x500
			// view takes min(0.5, 1) = 0.5 and becomes 500x250, then moves down by (500-250)/2 =
			// 125.
			float scale = Math.min(viewWidth / dw, viewHeight / dh);
			matrix.postScale(scale, scale);
			matrix.postTranslate((viewWidth - dw * scale) / 2f, (viewHeight - dh * scale) / 2f);
		}
		setImageMatrix(matrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
		scaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) 
		{
			case MotionEvent.ACTION_DOWN:
				last.set(event.getX(), event.getY());
				break;
			case MotionEvent.ACTION_MOVE:
				// Panning pauses during a pinch; otherwise the focus scaling and the drag would
				// both move the picture.
				if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) 
				{
					matrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
					setImageMatrix(matrix);
				}
				// The position is updated even while pinching, so a drag resumes from the current
				// finger without a jump.
				last.set(event.getX(), event.getY());
				break;
			case MotionEvent.ACTION_POINTER_UP:
				// The remaining finger becomes the drag anchor.
				int index = event.getActionIndex() == 0 ? 1 : 0;
				// With two fingers down, index 1 is the other finger when pointer 0 lifts, and
				// index 0 otherwise.
				last.set(event.getX(index), event.getY(index));
				break;
			default:
				break;
		}
		// Returning true claims the gesture, so the following move and up events keep arriving
		// here.
		return true;
	}
}
