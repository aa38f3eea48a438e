package com.bralefen.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A user's level badge: "Lv.N" in white on a rounded pill whose colour follows the level tier
 * (1-10 green, 11-20 blue, 21-30 purple, 31 and above orange). An official account gets the red
 * official pill, a member of the VIP club a gold border, and a mystery-online member (whose level
 * callers pass as 999) shows "Lv.?" on a gray pill instead of the number.
 */
public class UserLevelView extends AppCompatTextView {

    private static final int COLOR_OFFICIAL = 0xFFFF5A5A;
    private static final int COLOR_MYSTERY = 0xFF9B9B9B;
    private static final int COLOR_VIP_BORDER = 0xFFFFC53D;

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    private int level;
    private boolean official;
    private boolean vipClub;
    private boolean mystery;

    public UserLevelView(Context context) {
        this(context, null);
    }

    public UserLevelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UserLevelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        setGravity(Gravity.CENTER);
        setSingleLine(true);
        int h = Math.round(5 * density);
        int v = Math.round(1 * density);
        setPadding(h, v, h, v);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(1.5f * density);
        borderPaint.setColor(COLOR_VIP_BORDER);
        setLevel(1);
    }

    public void setLevel(int level) {
        setLevel(level, false, false, false);
    }

    public void setLevel(int level, boolean official) {
        setLevel(level, official, false, false);
    }

    public void setLevel(int level, boolean official, boolean vipClub) {
        setLevel(level, official, vipClub, false);
    }

    public void setLevel(int level, boolean official, boolean vipClub, boolean mystery) {
        this.level = level;
        this.official = official;
        this.vipClub = vipClub;
        this.mystery = mystery;
        setText(mystery ? "Lv.?" : "Lv." + level);
        fillPaint.setColor(badgeColor());
        invalidate();
    }

    private int badgeColor() {
        if (mystery) {
            return COLOR_MYSTERY;
        }
        if (official) {
            return COLOR_OFFICIAL;
        }
        if (level <= 10) {
            return 0xFF4CC96B;
        } else if (level <= 20) {
            return 0xFF4C9BFF;
        } else if (level <= 30) {
            return 0xFF9B6BFF;
        }
        return 0xFFFF8A3D;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = vipClub ? borderPaint.getStrokeWidth() / 2 : 0;
        rect.set(inset, inset, getWidth() - inset, getHeight() - inset);
        float radius = rect.height() / 2;
        canvas.drawRoundRect(rect, radius, radius, fillPaint);
        if (vipClub) {
            canvas.drawRoundRect(rect, radius, radius, borderPaint);
        }
        super.onDraw(canvas);
    }
}
