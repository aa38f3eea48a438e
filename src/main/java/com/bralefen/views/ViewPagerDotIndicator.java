package com.bralefen.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * One dot per page, centred, the current page's dot highlighted. In indicator mode 1 the current
 * dot is drawn as a bar [selectedWidth] wide; style 1 uses dark dots for light backgrounds. With a
 * single page (or none) nothing is drawn.
 */
public class ViewPagerDotIndicator extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int position;
    private int count;
    private int dotSize;
    private int selectedWidth;
    private int mode;
    private int style;

    public ViewPagerDotIndicator(Context context) {
        this(context, null);
    }

    public ViewPagerDotIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        dotSize = (int) (6 * density);
        selectedWidth = dotSize * 2;
    }

    /** [dotSize] is a dot's diameter (and the gap between dots); [selectedWidth] the current dot's width in mode 1. */
    public void setDotSize(int dotSize, int selectedWidth) {
        this.dotSize = Math.max(1, dotSize);
        this.selectedWidth = Math.max(this.dotSize, selectedWidth);
        requestLayout();
        invalidate();
    }

    public void setIndicatorMode(int mode) {
        this.mode = mode;
        invalidate();
    }

    public void setStyle(int style) {
        this.style = style;
        invalidate();
    }

    /** Shows page [position] of [count]. */
    public void setPosition(int position, int count) {
        this.count = Math.max(0, count);
        this.position = Math.max(0, Math.min(position, this.count - 1));
        requestLayout();
        invalidate();
    }

    public int getPosition() {
        return position;
    }

    public int getCount() {
        return count;
    }

    private int contentWidth() {
        if (count <= 0) {
            return 0;
        }
        int current = mode == 1 ? selectedWidth : dotSize;
        return current + (count - 1) * dotSize + (count - 1) * dotSize;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = resolveSize(contentWidth() + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int h = resolveSize(dotSize + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (count <= 1) {
            return;
        }
        int selectedColor = style == 1 ? Color.parseColor("#FF3D6E") : Color.WHITE;
        int normalColor = style == 1 ? Color.parseColor("#33000000") : Color.parseColor("#66FFFFFF");
        float x = (getWidth() - contentWidth()) / 2f;
        float top = (getHeight() - dotSize) / 2f;
        float r = dotSize / 2f;
        for (int i = 0; i < count; i++) {
            boolean current = i == position;
            float w = current && mode == 1 ? selectedWidth : dotSize;
            paint.setColor(current ? selectedColor : normalColor);
            rect.set(x, top, x + w, top + dotSize);
            canvas.drawRoundRect(rect, r, r, paint);
            x += w + dotSize;
        }
    }
}
