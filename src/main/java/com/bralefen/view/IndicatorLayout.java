package com.bralefen.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The bubble of a pop-up tip: a rounded box around its children with a small triangle on one
 * side that points at the anchor.
 *
 * <p>Direction (side of the triangle): 0 left, 1 top, 2 right, 3 bottom (a tip shown above its
 * anchor points down). Gravity (place of the triangle along that side): 0 start, 2 end, 4 centre;
 * at start or end the offset is the distance from that corner to the triangle's middle. The
 * bubble takes the colour of the layout's plain-colour background (semi-transparent black
 * without one). Changes take effect with {@link #applyIndicator()}.
 */
public class IndicatorLayout extends FrameLayout {

    private static final int DIRECTION_LEFT = 0;
    private static final int DIRECTION_TOP = 1;
    private static final int DIRECTION_RIGHT = 2;
    private static final int DIRECTION_BOTTOM = 3;

    private static final int GRAVITY_START = 0;
    private static final int GRAVITY_END = 2;
    private static final int GRAVITY_CENTER = 4;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final RectF box = new RectF();
    private final int arrowHeight;
    private final int arrowWidth;
    private final float radius;
    private final int basePaddingLeft;
    private final int basePaddingTop;
    private final int basePaddingRight;
    private final int basePaddingBottom;

    private int direction = DIRECTION_BOTTOM;
    private int gravity = GRAVITY_CENTER;
    private int offset;

    public IndicatorLayout(Context context) {
        this(context, null);
    }

    public IndicatorLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndicatorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        arrowHeight = Math.round(5 * density);
        arrowWidth = Math.round(10 * density);
        radius = 6 * density;
        int color = 0xCC000000;
        Drawable background = getBackground();
        if (background instanceof ColorDrawable) {
            color = ((ColorDrawable) background).getColor();
            setBackground(null);
        }
        paint.setColor(color);
        basePaddingLeft = getPaddingLeft();
        basePaddingTop = getPaddingTop();
        basePaddingRight = getPaddingRight();
        basePaddingBottom = getPaddingBottom();
        setWillNotDraw(false);
        applyIndicator();
    }

    /** The side the triangle sits on (0 left, 1 top, 2 right, 3 bottom). */
    public void setIndicatorDirection(int direction) {
        this.direction = direction;
    }

    /** Where along its side the triangle sits (0 start, 2 end, 4 centre). */
    public void setIndicatorAlign(int gravity) {
        this.gravity = gravity;
    }

    /** Distance in pixels from the start (or end) corner to the middle of the triangle. */
    public void setIndicatorOffset(int offset) {
        this.offset = offset;
    }

    /** Makes room for the triangle on its side and redraws. */
    public void applyIndicator() {
        setPadding(basePaddingLeft + (direction == DIRECTION_LEFT ? arrowHeight : 0),
                basePaddingTop + (direction == DIRECTION_TOP ? arrowHeight : 0),
                basePaddingRight + (direction == DIRECTION_RIGHT ? arrowHeight : 0),
                basePaddingBottom + (direction == DIRECTION_BOTTOM ? arrowHeight : 0));
        requestLayout();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        box.set(direction == DIRECTION_LEFT ? arrowHeight : 0, direction == DIRECTION_TOP ? arrowHeight : 0,
                w - (direction == DIRECTION_RIGHT ? arrowHeight : 0), h - (direction == DIRECTION_BOTTOM ? arrowHeight : 0));
        canvas.drawRoundRect(box, radius, radius, paint);

        boolean horizontal = direction == DIRECTION_TOP || direction == DIRECTION_BOTTOM;
        float length = horizontal ? box.width() : box.height();
        float start = horizontal ? box.left : box.top;
        float middle;
        if (gravity == GRAVITY_START) {
            middle = start + offset;
        } else if (gravity == GRAVITY_END) {
            middle = start + length - offset;
        } else {
            middle = start + length / 2;
        }
        float half = arrowWidth / 2f;
        // Keeps the triangle off the rounded corners.
        middle = Math.max(start + radius + half, Math.min(start + length - radius - half, middle));
        path.reset();
        switch (direction) {
            case DIRECTION_LEFT:
                path.moveTo(box.left, middle - half);
                path.lineTo(0, middle);
                path.lineTo(box.left, middle + half);
                break;
            case DIRECTION_TOP:
                path.moveTo(middle - half, box.top);
                path.lineTo(middle, 0);
                path.lineTo(middle + half, box.top);
                break;
            case DIRECTION_RIGHT:
                path.moveTo(box.right, middle - half);
                path.lineTo(w, middle);
                path.lineTo(box.right, middle + half);
                break;
            default:
                path.moveTo(middle - half, box.bottom);
                path.lineTo(middle, h);
                path.lineTo(middle + half, box.bottom);
                break;
        }
        path.close();
        canvas.drawPath(path, paint);
        super.onDraw(canvas);
    }
}
