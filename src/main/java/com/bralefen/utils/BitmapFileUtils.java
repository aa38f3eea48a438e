package com.bralefen.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/** Bitmaps read from files at a reduced size, and preview copies of decoded bitmaps. */
public class BitmapFileUtils {

	/** Longest edge of a share preview. */
	private static final int PREVIEW_EDGE = 720;

	/**
	 * Decodes the file with the largest power-of-two sample size that keeps both edges at least
	 * reqSize pixels; null for a missing or unreadable file.
	 */
	public static Bitmap decodeSampledBitmap(String path, int reqSize) {
		if (path == null) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int sample = 1;
		while (options.outWidth / (sample * 2) >= reqSize && options.outHeight / (sample * 2) >= reqSize) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	/** The same sampled decode as decodeSampledBitmap (callers scale the result themselves). */
	public static Bitmap decodeFile(String path, int reqSize) {
		return decodeSampledBitmap(path, reqSize);
	}

	/**
	 * A new bitmap (never the source, which callers recycle) with the source's aspect ratio and its
	 * longer edge at most PREVIEW_EDGE pixels.
	 */
	public static Bitmap createPreview(Bitmap source) {
		int width = source.getWidth();
		int height = source.getHeight();
		int longer = Math.max(width, height);
		if (longer > PREVIEW_EDGE) {
			float scale = PREVIEW_EDGE / (float) longer;
			width = Math.max(1, Math.round(width * scale));
			height = Math.max(1, Math.round(height * scale));
		}
		Bitmap preview = Bitmap.createScaledBitmap(source, width, height, true);
		if (preview == source) {
			preview = source.copy(source.getConfig() != null ? source.getConfig() : Bitmap.Config.ARGB_8888, false);
		}
		return preview;
	}
}
