package com.bralefen.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;

import com.bralefen.R;
import com.bralefen.base.BaseApplication;

import java.io.IOException;
import java.io.InputStream;

/** Bitmap decoding. */
public class BitmapUtils {

	/** Decodes the stream and closes it; null when it holds no image. */
	/** A copy of the bitmap with its corners rounded to this radius (pixels). */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int radius) {
		Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		android.graphics.Canvas canvas = new android.graphics.Canvas(out);
		android.graphics.Paint paint = new android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG);
		canvas.drawRoundRect(new android.graphics.RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), radius, radius, paint);
		paint.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, 0, 0, paint);
		return out;
	}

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

	/**
	 * The image file at path as a drawable; null when it is missing or holds no image. With
	 * ninePatch, an image that carries nine-patch stretch data becomes a NinePatchDrawable (it
	 * stretches without distorting its edges); any other image is a plain BitmapDrawable.
	 */
	public static Drawable loadDrawable(boolean ninePatch, String path) {
		Bitmap bitmap = decodeFile(path);
		if (bitmap == null) {
			return null;
		}
		byte[] chunk = bitmap.getNinePatchChunk();
		if (ninePatch && chunk != null && NinePatch.isNinePatchChunk(chunk)) {
			return new NinePatchDrawable(BaseApplication.getContext().getResources(), bitmap, chunk, new android.graphics.Rect(), null);
		}
		return new BitmapDrawable(BaseApplication.getContext().getResources(), bitmap);
	}

	/**
	 * The icon of a fans group's level, in the tiers that FansGroupLevelLabel shows: 21 and up,
	 * 11 to 20, 6 to 10, and the rest.
	 */
	public static int getLevelIconResource(int level) {
		if (level >= 21) {
			return R.drawable.level_icon_13;
		} else if (level >= 11) {
			return R.drawable.level_icon_11;
		} else if (level >= 6) {
			return R.drawable.level_icon_14;
		}
		return R.drawable.level_icon_12;
	}

	/** A digit of a virtual image's number plate, white on clear (20x40); -1 is the plate's leading glyph. */
	public static Bitmap getNumberBitmap(int digit) {
		return numberGlyph(digit, Color.WHITE);
	}

	/** The second plate style's digit in gold; -2 is its flag, a filled mark 24 px wide. */
	public static Bitmap getSecondStyleNumberBitmap(int digit) {
		return numberGlyph(digit, 0xFFFFC940);
	}

	private static Bitmap numberGlyph(int digit, int color) {
		Bitmap bitmap = Bitmap.createBitmap(digit == -2 ? 24 : 20, 40, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(color);
		if (digit == -2) {
			canvas.drawRect(2, 8, 22, 32, paint);
			return bitmap;
		}
		paint.setTextSize(32);
		paint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(digit < 0 ? "#" : String.valueOf(digit), 10, 32, paint);
		return bitmap;
	}

	/** The bitmap scaled to the given width, its height in proportion; null for an unusable bitmap. */
	public static Bitmap scaleToWidth(Bitmap bitmap, float width) {
		if (bitmap == null || bitmap.isRecycled() || bitmap.getWidth() == 0 || width <= 0) {
			return null;
		}
		int height = Math.round(bitmap.getHeight() * width / bitmap.getWidth());
		return Bitmap.createScaledBitmap(bitmap, Math.round(width), Math.max(1, height), true);
	}
}
