package com.bralefen.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/** Bitmap decoding. */
public class BitmapUtils {

	/** Decodes the stream and closes it; null when it holds no image. */
	public static Bitmap decodeStream(InputStream in) {
		try {
			return BitmapFactory.decodeStream(in);
		} finally {
			try {
				in.close();
			} catch (IOException ignored) {
			}
		}
	}

	/** Decodes the file at path; null when it is missing or holds no image. */
	public static Bitmap decodeFile(String path) {
		return path == null ? null : BitmapFactory.decodeFile(path);
	}
}
