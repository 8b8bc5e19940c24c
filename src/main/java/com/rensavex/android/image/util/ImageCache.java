/*
 * Wraps an LruCache whose capacity and entry sizes are both counted in kilobytes. The least
 * recently used pictures are evicted once the total goes over the limit.
 */
package com.rensavex.android.image.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * A memory cache of decoded pictures, keyed by URL and sized in kilobytes.
 */
public class ImageCache {
	private final LruCache<String, Bitmap> mMemoryCache;

	public ImageCache(ImageCacheParams cacheParams) {
		// memCacheSize is read once here, so any change to the params after construction has no
		// effect on this cache.
		mMemoryCache = new LruCache<String, Bitmap>(cacheParams.memCacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// A bitmap under 1 KB still counts as 1, so every entry uses up some of the
				// budget.
				return Math.max(1, bitmap.getByteCount() / 1024);
			}
		};
	}

	public Bitmap getBitmapFromMemCache(String url) {
		return mMemoryCache.get(url);
	}

	public void addBitmapToCache(String url, Bitmap bitmap) {
		mMemoryCache.put(url, bitmap);
	}

	public void clearCache() {
		mMemoryCache.evictAll();
	}

	public static class ImageCacheParams {
		/**
		 * 5 * 1024 = 5120 KB, which is 5 MB.
		 */
		public int memCacheSize = 5 * 1024;

		/** The cache lives in memory only, so the folder name is not used. */
		public ImageCacheParams(Context context, String diskCacheDirectoryName) {
		}

		/** Sets the memory cache to this share (0.01 to 0.8) of the app's memory, in kilobytes. */
		public void setMemCacheSizePercent(float percent) {
			// Example: 0.25 with a 64 MB heap (67108864 bytes) gives 0.25 * 67108864 / 1024 =
			// 16384 KB. The value is not range-checked.
			memCacheSize = Math.round(percent * Runtime.getRuntime().maxMemory() / 1024);
		}
	}
}
