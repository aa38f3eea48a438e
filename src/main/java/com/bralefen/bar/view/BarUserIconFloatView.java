package com.bralefen.bar.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The layer over a bar user's page where the heart and highlight icons float up from the icon's
 * x and fade out (each lasts {@link #FLOAT_DURATION} ms).
 */
public class BarUserIconFloatView extends View {

    private static final long FLOAT_DURATION = 2000;

    private final List<FloatIcon> icons = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BarUserIconFloatView(Context context) {
        super(context);
    }

    public BarUserIconFloatView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Floats bitmap up from the bottom, centred on x. */
    public void addFloat(Bitmap bitmap, int x) {
        if (bitmap == null) {
            return;
        }
        icons.add(new FloatIcon(bitmap, x, SystemClock.uptimeMillis()));
        invalidate();
    }

    public void clearFloats() {
        icons.clear();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        long now = SystemClock.uptimeMillis();
        Iterator<FloatIcon> it = icons.iterator();
        while (it.hasNext()) {
            FloatIcon icon = it.next();
            float progress = (now - icon.start) / (float) FLOAT_DURATION;
            if (progress >= 1f) {
                it.remove();
                continue;
            }
            float top = (getHeight() - icon.bitmap.getHeight()) * (1f - progress);
            paint.setAlpha((int) (255 * (1f - progress)));
            canvas.drawBitmap(icon.bitmap, icon.x - icon.bitmap.getWidth() / 2f, top, paint);
        }
        if (!icons.isEmpty()) {
            postInvalidateOnAnimation();
        }
    }

    private static class FloatIcon {
        final Bitmap bitmap;
        final int x;
        final long start;

        FloatIcon(Bitmap bitmap, int x, long start) {
            this.bitmap = bitmap;
            this.x = x;
            this.start = start;
        }
    }
}
