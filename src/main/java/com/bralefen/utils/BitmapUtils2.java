package com.bralefen.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

/** Bitmap helpers of the round image views. */
public class BitmapUtils2 {

    /**
     * The bitmap scaled to width x height (its own size where a size is 0 or less) with corners
     * rounded by radius pixels; outside the corners stays transparent. Null for a missing or
     * recycled bitmap.
     */
    public static Bitmap toRoundBitmap(Bitmap bitmap, int width, int height, int radius) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        int w = width > 0 ? width : bitmap.getWidth();
        int h = height > 0 ? height : bitmap.getHeight();
        Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        RectF bounds = new RectF(0, 0, w, h);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff000000);
        canvas.drawRoundRect(bounds, radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), new Rect(0, 0, w, h), paint);
        return output;
    }
}
