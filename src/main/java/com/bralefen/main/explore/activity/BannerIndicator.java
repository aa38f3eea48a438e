package com.bralefen.main.explore.activity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.bralefen.utils.DisplayUtils;

/**
 * A row of dots under a banner pager: one dot per page, the current page's dot drawn opaque and the
 * others faded. The row is centred in the view.
 */
public class BannerIndicator extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int radius = DisplayUtils.dip2px(2.5F);
    private final int gap = DisplayUtils.dip2px(6.0F);
    private int count;
    private int position;

    public BannerIndicator(Context context) {
        this(context, null);
    }

    public BannerIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BannerIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int getCount() {
        return count;
    }

    /** Sets the number of pages; a single page shows no dots. */
    public void setCount(int count) {
        this.count = Math.max(0, count);
        if (position >= this.count) {
            position = 0;
        }
        setVisibility(this.count > 1 ? VISIBLE : GONE);
        requestLayout();
        invalidate();
    }

    public int getPosition() {
        return position;
    }

    /** Marks the page at position (0-based) as current; positions outside the pages are ignored. */
    public void setPosition(int position) {
        if (position < 0 || position >= count || position == this.position) {
            return;
        }
        this.position = position;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = count <= 0 ? 0 : count * radius * 2 + (count - 1) * gap + getPaddingLeft() + getPaddingRight();
        int height = radius * 2 + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (count <= 1) {
            return;
        }
        int rowWidth = count * radius * 2 + (count - 1) * gap;
        float x = (getWidth() - rowWidth) / 2f + radius;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == position ? Color.WHITE : 0x66FFFFFF);
            canvas.drawCircle(x, y, radius, paint);
            x += radius * 2 + gap;
        }
    }
}
