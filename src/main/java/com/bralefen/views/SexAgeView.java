package com.bralefen.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Gender and age on a small pill: "♂ 23" on blue for "M", "♀ 23" on pink for "F" (either case).
 * An age of 0 or less shows the sign alone; an unknown gender with no age hides the view.
 */
public class SexAgeView extends AppCompatTextView {
    private static final int COLOR_MALE = 0xFF4DA6FF;
    private static final int COLOR_FEMALE = 0xFFFF6FA8;
    private static final int COLOR_UNKNOWN = 0xFFB0B0B0;

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public SexAgeView(Context context) {
        this(context, null);
    }

    public SexAgeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SexAgeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        setSingleLine(true);
        int h = Math.round(4 * density);
        int v = Math.round(1 * density);
        setPadding(h, v, h, v);
        setSize(10);
    }

    /** Text size in sp. */
    public void setSize(int sp) {
        setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
    }

    public void setSexAge(String gender, int age) {
        String sign;
        int color;
        if ("M".equalsIgnoreCase(gender)) {
            sign = "\u2642";
            color = COLOR_MALE;
        } else if ("F".equalsIgnoreCase(gender)) {
            sign = "\u2640";
            color = COLOR_FEMALE;
        } else {
            sign = "";
            color = COLOR_UNKNOWN;
        }
        String text = age > 0 ? (TextUtils.isEmpty(sign) ? String.valueOf(age) : sign + " " + age) : sign;
        setText(text);
        fillPaint.setColor(color);
        setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        rect.set(0, 0, getWidth(), getHeight());
        float r = getHeight() / 2f;
        canvas.drawRoundRect(rect, r, r, fillPaint);
        super.onDraw(canvas);
    }
}
