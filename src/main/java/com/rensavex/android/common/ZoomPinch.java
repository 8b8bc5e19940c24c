/*
 * Holds one Matrix that is first set to fit and centre a picture in the screen view, then changed
 * by touch events. On each move, the gesture's result is rebuilt from the matrix saved at its
 * start. GetScreenSize must be called first, then GetCenterScreenMatrix, before touches are passed
 * to onTouch.
 */
package com.rensavex.android.common;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * Drives a zoomed picture: centres it in the screen area, drags it with one finger and scales it
 * with two, up to _increseScale times its fitted size, on the ImageView's matrix.
 */
public class ZoomPinch {
	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;

	/**
	 * Zoom limit as a multiple of fitScale; with fitScale 0.5 and 3, the largest allowed absolute
	 * scale is 1.5.
	 */
	public float _increseScale = 3f;

	private final Matrix matrix = new Matrix();
	/**
	 * Snapshot taken when a finger goes down; moves are applied to a copy of it, so offsets and
	 * scales don't pile up event after event.
	 */
	private final Matrix savedMatrix = new Matrix();
	private final PointF start = new PointF();
	private final PointF mid = new PointF();
	private int mode = NONE;
	private float oldDist = 1f;
	/**
	 * Stays 1 until GetCenterScreenMatrix runs, so the zoom limit is then 3 times the natural
	 * size.
	 */
	private float fitScale = 1f;
	private View screen;

	/**
	 * Must be called before GetCenterScreenMatrix, which reads this view's size and resources.
	 */
	public void GetScreenSize(View root) {
		screen = root;
	}

	/**
	 * Scales by the smaller of the two screen/image ratios so the whole picture fits, then centres
	 * it. Example: screen 1080x1920 and image 2160x1080 give min(0.5, 1.78) = 0.5, a 1080x540
	 * picture, shifted down (1920 - 540) / 2 = 690. Both image sizes must be above 0. The returned
	 * matrix is a copy, so changing it does not alter the one touches work on.
	 */
	public Matrix GetCenterScreenMatrix(int imageWidth, int imageHeight) {
		DisplayMetrics ds = screen.getResources().getDisplayMetrics();
		// Before layout the view's size is 0, so the full display size is used instead.
		int screenWidth = screen.getWidth() > 0 ? screen.getWidth() : ds.widthPixels;
		int screenHeight = screen.getHeight() > 0 ? screen.getHeight() : ds.heightPixels;
		fitScale = Math.min((float) screenWidth / imageWidth, (float) screenHeight / imageHeight);
		matrix.reset();
		matrix.postScale(fitScale, fitScale);
		matrix.postTranslate((screenWidth - imageWidth * fitScale) / 2f, (screenHeight - imageHeight * fitScale) / 2f);
		return new Matrix(matrix);
	}

	public boolean onTouch(View v, MotionEvent event) {
		ImageView view = (ImageView) v;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			savedMatrix.set(matrix);
			start.set(event.getX(), event.getY());
			mode = DRAG;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			oldDist = spacing(event);
			// A second finger closer than 10 px to the first is ignored, and the one-finger drag
			// goes on.
			if (oldDist > 10f) {
				savedMatrix.set(matrix);
				// The pinch scales about the midpoint between the two fingers as they first
				// touched.
				mid.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
				mode = ZOOM;
			}
			break;
		case MotionEvent.ACTION_UP:
		// Lifting any finger ends the gesture; after a pinch the remaining finger does not drag
		// until every finger is up and a new touch starts.
		case MotionEvent.ACTION_POINTER_UP:
			mode = NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == DRAG) {
				matrix.set(savedMatrix);
				// The offset is the total distance moved since the finger went down, applied to
				// the saved matrix.
				matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
			} else if (mode == ZOOM) {
				float[] values = new float[9];
				savedMatrix.getValues(values);
				float scale = spacing(event) / oldDist;
				// Limits the pinch ratio so that the saved scale times the ratio never exceeds
				// fitScale * _increseScale. Example: fitScale 0.5, saved scale 1.0, limit 3 →
				// maxScale 1.5, so a pinch ratio of 2 is cut to 1.5. Shrinking is not limited.
				float maxScale = fitScale * _increseScale / values[Matrix.MSCALE_X];
				matrix.set(savedMatrix);
				matrix.postScale(Math.min(scale, maxScale), Math.min(scale, maxScale), mid.x, mid.y);
			}
			break;
		}
		// The matrix only takes effect when the scale type is MATRIX, so it is set on every event.
		view.setScaleType(ImageView.ScaleType.MATRIX);
		view.setImageMatrix(matrix);
		// Returning true keeps the following events of the gesture coming to this listener.
		return true;
	}

	/**
	 * Straight-line distance between pointers 0 and 1; call it only when two pointers are down.
	 */
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}
}
