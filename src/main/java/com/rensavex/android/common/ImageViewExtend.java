/*
 * ImageView subclass whose downloadImage starts a thread-pool AsyncTask that fetches the picture
 * through Util.FetchImage. On the UI thread it optionally resizes the view's layout params, then
 * sets the bitmap.
 */
package com.rensavex.android.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * An ImageView that downloads its own picture off the UI thread.
 */
public class ImageViewExtend extends ImageView {

	public ImageViewExtend(Context context) {
		super(context);
	}

	public ImageViewExtend(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ImageViewExtend(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void downloadImage(String url) {
		downloadImage(url, 0, 0f);
	}

	/**
	 * With a width above 0 the view takes that width, and a height of width * ratio, or of the
	 * picture's own proportion when the ratio is 0.
	 */
	public void downloadImage(final String url, final int width, final float ratio) {
		// A null URL leaves the view and its current picture untouched.
		if (url == null) {
			return;
		}
		// Each call runs its own task on the shared thread pool, so several views load in
		// parallel.
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				return new Util().FetchImage(url);
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				// A failed download leaves the view as it was.
				if (bitmap == null) {
					return;
				}
				if (width > 0) {
					// The view must already have layout params, such as from being in a layout,
					// before the width can be set.
					ViewGroup.LayoutParams lay = getLayoutParams();
					lay.width = width;
					// Example: width 300 and ratio 0.75 give height 225. With ratio 0 and an
					// 800x600 picture, 300 * 600 / 800 = 225, in integer arithmetic with the
					// multiply done first.
					lay.height = ratio > 0 ? (int) (width * ratio) : width * bitmap.getHeight() / bitmap.getWidth();
					setLayoutParams(lay);
				}
				setImageBitmap(bitmap);
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
