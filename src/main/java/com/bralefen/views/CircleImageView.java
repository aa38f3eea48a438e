package com.bralefen.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * An image clipped to a circle (a RoundedImageView with no corner radius), with an optional ring
 * of {@link #setBorderWidth(int)} pixels in {@link #setBorderColor(int)} drawn over its edge.
 */
public class CircleImageView extends RoundedImageView {

    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int borderWidth;

    public CircleImageView(Context context) {
        this(context, (AttributeSet) null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCornerRadius(-1f);
    }

    /** A circle of this diameter in pixels. */
    public CircleImageView(Context context, int size) {
        this(context, (AttributeSet) null);
        setLayoutParams(new ViewGroup.LayoutParams(size, size));
        setScaleType(ScaleType.CENTER_CROP);
    }

    public void setBorderColor(int color) {
        borderPaint.setColor(color);
        invalidate();
    }

    /** 0 draws no ring. */
    public void setBorderWidth(int width) {
        borderWidth = Math.max(0, width);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (borderWidth <= 0) {
            return;
        }
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderWidth);
        float half = borderWidth / 2f;
        canvas.drawOval(getPaddingLeft() + half, getPaddingTop() + half, getWidth() - getPaddingRight() - half,
                getHeight() - getPaddingBottom() - half, borderPaint);
    }
}
