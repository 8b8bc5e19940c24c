/*
 * Downloads the whole response into memory, reads the picture's bounds, picks a power-of-two
 * sample size, then decodes the bitmap from the same bytes. The bitmap comes out no smaller than
 * mImageSize on both sides when the source allows it.
 */
package com.rensavex.android.image.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * An ImageWorker that downloads a picture by URL and decodes it to about the requested size.
 */
public class ImageFetcher extends ImageWorker {
	private final int mImageSize;

	public ImageFetcher(Context context, int imageSize) {
		mImageSize = imageSize;
	}

	@Override
	protected Bitmap processBitmap(String url) {
		HttpURLConnection connection = null;
		// The bytes are buffered so that they can be decoded twice, once for bounds and once for
		// pixels.
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			byte[] data = out.toByteArray();

			BitmapFactory.Options options = new BitmapFactory.Options();
			// This pass fills only outWidth and outHeight, without allocating pixels.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, options);
			options.inSampleSize = 1;
			// Doubles the sample size while halving again would still leave both sides at least
			// mImageSize. Example: 1600x1200 with size 300: sample 2 → 800x600, sample 4 →
			// 400x300, sample 8 would give 200, so the result is 4 and a 400x300 bitmap.
			while (options.outWidth / (options.inSampleSize * 2) >= mImageSize
					&& options.outHeight / (options.inSampleSize * 2) >= mImageSize) {
				options.inSampleSize *= 2;
			}
			options.inJustDecodeBounds = false;
			// Gives null when the bytes are not a picture BitmapFactory can decode.
			return BitmapFactory.decodeByteArray(data, 0, data.length, options);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			// Runs on every path, so the connection is released after success and failure alike.
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
