/*
 * Lets the user pinch to zoom a gallery picture, drag it, and double tap to fit it again, loading
 * the picture from a URL. Two detectors read each touch and change one shared matrix. Zooming
 * switches the scale type to MATRIX, and that scale type is what decides whether drags move the
 * picture and whether the parent may take the touch.
 */
package com.ralnoro.sprb.view;

import android.content.Context;
import android.graphics.Matrix;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import com.ralnoro.sprb.utils.BitmapUtilsClient;

/**
 * One picture of a gallery, fitted to the view. Pinching zooms it, dragging moves the zoomed
 * picture, and a double tap fits it again (and gives the swipes back to the pager).
 */
public class WomediaPhotoPreview extends ImageView {

	/**
	 * Changed in place by both zooming and dragging; it only takes effect through setImageMatrix.
	 */
	private final Matrix matrix = new Matrix();
	private final ScaleGestureDetector scaler;
	private final GestureDetector taps;

	public WomediaPhotoPreview(Context context) {
		super(context);
		setScaleType(ScaleType.FIT_CENTER);
		scaler = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				if (getScaleType() != ScaleType.MATRIX) {
					// zooming starts from the fitted picture
					matrix.set(getImageMatrix());
					setScaleType(ScaleType.MATRIX);
				}
				// The factor is the change since the last event, so the zoom builds up: two steps
				// of 1.1 give 1.21. It scales about the point between the fingers.
				matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				setImageMatrix(matrix);
				return true;
			}
		});
		taps = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (getScaleType() != ScaleType.MATRIX) {
					return false;
				}
				matrix.postTranslate(-distanceX, -distanceY);
				setImageMatrix(matrix);
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// Refitting leaves the matrix as it is, but the next zoom copies the fitted matrix
				// again first.
				setScaleType(ScaleType.FIT_CENTER);
				return true;
			}
		});
	}

	public void loadImage(String url) {
		BitmapUtilsClient.getBitmapUtils(getContext()).display(this, url);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaler.onTouchEvent(event);
		taps.onTouchEvent(event);
		if (getParent() != null) {
			// While zoomed, or while two fingers are down, the parent may not intercept, so a
			// pager will not swipe away; once the picture is fitted, swipes go back to the pager.
			getParent().requestDisallowInterceptTouchEvent(getScaleType() == ScaleType.MATRIX || event.getPointerCount() > 1);
		}
		// Every event is taken, so both detectors see each gesture from its start.
		return true;
	}
}
