package com.bralefen.effvideo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round progress ring: the done part (0 to 1 of the circle, clockwise from the top) in the
 * progress colour over the whole circle in the min-progress colour. The arc style is STROKE for a
 * ring or FILL for a pie.
 */
public class CircleProgress extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private float progress;
    private int progressColor = Color.WHITE;
    private int minProgressColor = Color.TRANSPARENT;
    private Paint.Style arcStyle = Paint.Style.STROKE;

    public CircleProgress(Context context) {
        super(context);
    }

    public CircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setProgressArcStyle(Paint.Style style) {
        arcStyle = style;
        invalidate();
    }

    public void setProgressColor(int color) {
        progressColor = color;
        invalidate();
    }

    public void setMinProgressColor(int color) {
        minProgressColor = color;
        invalidate();
    }

    /** The done part, kept within 0 to 1. */
    public void setProgress(float progress) {
        this.progress = Math.max(0f, Math.min(1f, progress));
        invalidate();
    }

    public float getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = arcStyle == Paint.Style.STROKE ? Math.min(getWidth(), getHeight()) / 16f : 0f;
        bounds.set(getPaddingLeft() + stroke / 2, getPaddingTop() + stroke / 2,
                getWidth() - getPaddingRight() - stroke / 2, getHeight() - getPaddingBottom() - stroke / 2);
        paint.setStyle(arcStyle);
        paint.setStrokeWidth(stroke);
        boolean useCenter = arcStyle != Paint.Style.STROKE;
        paint.setColor(minProgressColor);
        canvas.drawArc(bounds, -90f, 360f, useCenter, paint);
        paint.setColor(progressColor);
        canvas.drawArc(bounds, -90f, 360f * progress, useCenter, paint);
    }
}
