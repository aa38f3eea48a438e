package com.bralefen.imchat.face.facehelper;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.LruCache;

public class EmojiCache {

	public static int cacheRatio = 15;
	public static int maxMemory = (int) Math.min(Runtime.getRuntime().maxMemory(), Integer.MAX_VALUE);

	// cache takes 1/cacheRatio of the maximum heap
	public static int cacheSize = maxMemory / cacheRatio;

	private static LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
			cacheSize) {
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			// Bytes, matching cacheSize: a 256 MiB heap gives 17,895,697 bytes.
			return bitmap.getRowBytes() * bitmap.getHeight();
		}
	};

	public static void put(String key, Bitmap bitmap) {

		// An existing entry is never replaced.
		if (!TextUtils.isEmpty(key) && isMissing(key) && bitmap != null) {
			cache.put(key, bitmap);
		}
	}

	/**
	 * True for null or empty keys; put ignores such keys and get returns null for them.
	 */
	public static boolean isMissing(String key) {
		if (!TextUtils.isEmpty(key)) {
			if (cache.get(key) == null) {
				cache.remove(key);
				return true;
			} else {
				return false;
			}
		} else {
			return true;
		}
	}

	public static Bitmap get(String key) {
		if (!isMissing(key)) {
			return cache.get(key);
		}

		return null;
	}
}
