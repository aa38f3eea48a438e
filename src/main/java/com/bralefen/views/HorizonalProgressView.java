package com.bralefen.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A horizontal progress bar: a faint track the width of the view, filled from the left in the
 * progress colour to progress / max (clamped to 0..max); rounded ends when set so.
 */
public class HorizonalProgressView extends View {
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private float max = 100f;
    private float progress;
    private boolean rounded;

    public HorizonalProgressView(Context context) {
        this(context, null);
    }

    public HorizonalProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setColor(0x33FFFFFF);
        progressPaint.setColor(0xFFFF3D6E);
    }

    public void setMax(float max) {
        this.max = max > 0 ? max : 1f;
        invalidate();
    }

    public void setProgress(float progress) {
        this.progress = Math.max(0f, Math.min(progress, max));
        invalidate();
    }

    public float getProgress() {
        return progress;
    }

    public void setRounded(boolean rounded) {
        this.rounded = rounded;
        invalidate();
    }

    public void setProgressColor(int color) {
        progressPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        float r = rounded ? h / 2f : 0f;
        rect.set(0, 0, w, h);
        canvas.drawRoundRect(rect, r, r, trackPaint);
        rect.set(0, 0, w * progress / max, h);
        canvas.drawRoundRect(rect, r, r, progressPaint);
    }
}
