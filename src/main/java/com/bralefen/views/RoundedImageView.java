package com.bralefen.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.bralefen.R;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * An image clipped to rounded corners; with no corner radius set ({@code roundedCornerRadius} attribute
 * or {@link #setCornerRadius(float)}) it is clipped to an oval, as avatars are. A drawee view, so
 * the image loader fetches into it and the fans group card keeps it among its SimpleDraweeViews.
 */
public class RoundedImageView extends SimpleDraweeView {

    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();
    private float cornerRadius = -1f;
    /** The owner's verified type (0: not verified) and rich-user medal level, marked on the avatar. */
    private int verifiedType;
    private int tuHaoMedal;
    private final android.graphics.Paint markPaint = new android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG);

    public RoundedImageView(Context context) {
        this(context, null);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundedImageView);
            cornerRadius = a.getDimension(R.styleable.RoundedImageView_roundedCornerRadius, -1f);
            a.recycle();
        }
    }

    /** A negative radius clips to an oval. */
    public void setCornerRadius(float radius) {
        cornerRadius = radius;
        invalidate();
    }

    public float getCornerRadius() {
        return cornerRadius;
    }

    /** A verified owner gets a small mark at the avatar's lower right (gold with a medal, else blue). */
    public void setVerified(int verifiedType, int tuHaoMedal) {
        this.verifiedType = verifiedType;
        this.tuHaoMedal = tuHaoMedal;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        bounds.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        clipPath.reset();
        if (cornerRadius < 0) {
            clipPath.addOval(bounds, Path.Direction.CW);
        } else {
            clipPath.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CW);
        }
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
        if (verifiedType > 0) {
            float r = Math.min(bounds.width(), bounds.height()) / 8f;
            markPaint.setColor(tuHaoMedal > 0 ? 0xFFFFC107 : 0xFF2196F3);
            canvas.drawCircle(bounds.right - r, bounds.bottom - r, r, markPaint);
        }
    }
}
