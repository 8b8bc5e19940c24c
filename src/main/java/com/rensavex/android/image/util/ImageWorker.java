/*
 * loadImage first looks in the memory cache. On a miss it records a new task for the view in a
 * shared map and runs it on the thread pool; processBitmap, supplied by a subclass, produces the
 * picture there. The map is what lets a later load or cancelWork drop an earlier request for the
 * same view.
 */
package com.rensavex.android.image.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.support.v4.app.FragmentManager;
import android.widget.ImageView;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Loads a picture off the UI thread and sets it on its ImageView, unless the view was given
 * another URL or its work was cancelled. Pictures come from the memory cache when they are there;
 * while one loads, the view shows a BitmapDrawable with no bitmap.
 */
public abstract class ImageWorker {
	/**
	 * Static, so it is shared by every worker. The keys are weak, so a discarded view's entry can
	 * disappear. Every access locks on the map, because tasks read it as they finish.
	 */
	private static final Map<ImageView, BitmapWorkerTask> tasks = new WeakHashMap<ImageView, BitmapWorkerTask>();
	private ImageCache mImageCache;
	private boolean mFadeInBitmap = true;
	/**
	 * Volatile because background tasks read it while the UI thread may set it.
	 */
	private volatile boolean mExitTasksEarly = false;

	protected abstract Bitmap processBitmap(String url);

	public void addImageCache(FragmentManager fragmentManager, ImageCache.ImageCacheParams cacheParams) {
		mImageCache = new ImageCache(cacheParams);
	}

	public void loadImage(String url, ImageView imageView) {
		if (url == null) {
			return;
		}
		// Without addImageCache there is no cache, and every load goes to processBitmap.
		Bitmap bitmap = mImageCache == null ? null : mImageCache.getBitmapFromMemCache(url);
		if (bitmap != null) {
			// Cancelling here stops an older task from replacing the cached picture when it
			// finishes.
			cancelWork(imageView);
			imageView.setImageBitmap(bitmap);
		} else if (!mExitTasksEarly) {
			cancelWork(imageView);
			imageView.setImageDrawable(new BitmapDrawable(imageView.getResources(), (Bitmap) null));
			BitmapWorkerTask task = new BitmapWorkerTask(url, imageView);
			synchronized (tasks) {
				// The map is updated before the task starts, so the task's own check in
				// onPostExecute always finds an entry.
				tasks.put(imageView, task);
			}
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	public static void cancelWork(ImageView imageView) {
		synchronized (tasks) {
			BitmapWorkerTask task = tasks.remove(imageView);
			if (task != null) {
				// cancel(true) may interrupt the download. A cancelled AsyncTask never reaches
				// onPostExecute.
				task.cancel(true);
			}
		}
	}

	public void setImageFadeIn(boolean fadeIn) {
		mFadeInBitmap = fadeIn;
	}

	public void setExitTasksEarly(boolean exitTasksEarly) {
		mExitTasksEarly = exitTasksEarly;
	}

	/** The cache lives in memory only, so there is nothing to write out. */
	public void flushCache() {
	}

	public void closeCache() {
		if (mImageCache != null) {
			mImageCache.clearCache();
		}
	}

	private class BitmapWorkerTask extends AsyncTask<Void, Void, Bitmap> {
		private final String url;
		private final ImageView imageView;

		BitmapWorkerTask(String url, ImageView imageView) {
			this.url = url;
			this.imageView = imageView;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			// A task queued before setExitTasksEarly(true) or cancelWork skips the download
			// entirely.
			if (mExitTasksEarly || isCancelled()) {
				return null;
			}
			Bitmap bitmap = processBitmap(url);
			// The bitmap is cached even if the view has moved on to another URL, so a later
			// request for it is served from memory.
			if (bitmap != null && mImageCache != null) {
				mImageCache.addBitmapToCache(url, bitmap);
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			synchronized (tasks) {
				// If the view was given another task, or was cancelled in the meantime, this
				// result is dropped so the newer picture is not overwritten.
				if (tasks.get(imageView) != this) {
					return;
				}
				tasks.remove(imageView);
			}
			// A null result leaves the empty placeholder drawable in place.
			if (bitmap != null && !mExitTasksEarly) {
				imageView.setImageBitmap(bitmap);
				if (mFadeInBitmap) {
					// The fade runs from transparent to opaque over 200 ms.
					imageView.setAlpha(0f);
					imageView.animate().alpha(1f).setDuration(200);
				}
			}
		}
	}
}
