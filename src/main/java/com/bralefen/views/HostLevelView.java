package com.bralefen.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A host's charm level badge: a heart and the level in white on a rounded pill whose colour
 * deepens with the tier (1-10 pink, 11-20 rose, 21-30 red, 31 and above purple). Level 0 or below
 * hides the badge.
 */
public class HostLevelView extends AppCompatTextView {
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int level;

    public HostLevelView(Context context) {
        this(context, null);
    }

    public HostLevelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HostLevelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        setGravity(Gravity.CENTER);
        setSingleLine(true);
        int h = Math.round(5 * density);
        int v = Math.round(1 * density);
        setPadding(h, v, h, v);
        setLevel(0);
    }

    public void setLevel(int level) {
        this.level = level;
        if (level <= 0) {
            setText("");
            setVisibility(View.GONE);
            return;
        }
        setVisibility(View.VISIBLE);
        setText("\u2665" + level);
        fillPaint.setColor(tierColor(level));
        invalidate();
    }

    public int getLevel() {
        return level;
    }

    static int tierColor(int level) {
        if (level <= 10) {
            return 0xFFFF8FB1;
        } else if (level <= 20) {
            return 0xFFFF5C8A;
        } else if (level <= 30) {
            return 0xFFFF3B3B;
        }
        return 0xFF9B4DFF;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        rect.set(0, 0, getWidth(), getHeight());
        float r = getHeight() / 2f;
        canvas.drawRoundRect(rect, r, r, fillPaint);
        super.onDraw(canvas);
    }
}
