/*
 * Draws two bitmaps side by side, each clipped to a trapezoid, with a slanted gap between them.
 * setDefaultLoading shows a placeholder colour and stops bitmap drawing; setBitmap stores both
 * images and redraws on white. Each onDraw rebuilds the clip paths and replaces leftRegion and
 * rightRegion, which onTouchEvent then hit-tests on ACTION_DOWN. Both regions stay null until a
 * draw with bitmaps has run.
 */
package com.bralefen.main.exploretag.pk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.bralefen.main.feed.stagged.StaggeredColors;
import com.bralefen.utils.BitmapUtilsLite;
import com.bralefen.utils.DisplayUtils;

/**
 * 左右两张图片以斜线分割显示
 */
public class PkSegmentationView extends View {
    // 显示的比例
    private static final float RATIO = 0.6f;
    /**
     * One dp converted to pixels once at class load; each side is inset by it, so the gap between
     * the trapezoids is twice this width.
     */
    private static final float dividerWidth = DisplayUtils.dip2px(1.0F);
    /**
     * Gates onDraw: while false, only the background is painted, even if bitmaps are still held.
     */
    private boolean hasBitmaps = false;
    private Bitmap leftBitmap;
    private Bitmap rightBitmap;
    private Paint paint;
    /**
     * Rebuilt on every draw of the left image and null until then, so early touches skip this
     * side.
     */
    private Region leftRegion;
    private Region rightRegion;

    public PkSegmentationView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    public PkSegmentationView(Context context) {
        this(context, null);
    }

    public PkSegmentationView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }


    public void setDefaultLoading() {
        setBackgroundColor(StaggeredColors.getPlaceholderColor());
        hasBitmaps = false;
        invalidate();
    }

    public void setBitmap(Bitmap bitmap1, Bitmap bitmap2) {
        hasBitmaps = true;
        leftBitmap = bitmap1;
        rightBitmap = bitmap2;
        setBackgroundColor(Color.WHITE);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (hasBitmaps) {
            drawLeft(canvas);
            drawRight(canvas);
        }
    }

    private void drawLeft(Canvas canvas) {
        if (leftBitmap != null) {
            canvas.save();
            // Example: width 500, height 300, divider d gives show_width 300. The left shape's top
            // edge runs from 0 to 300 - d and its bottom edge from 0 to 200 - d, so the cut slants
            // down to the left.
            float show_width = getWidth() * RATIO;
            Path leftPath = new Path();
            leftPath.moveTo(0, 0);
            leftPath.lineTo(show_width - dividerWidth, 0);
            leftPath.lineTo(getWidth() - show_width - dividerWidth, getHeight());
            leftPath.lineTo(0, getHeight());
            leftPath.close();
            leftRegion = new Region();
            // The region is bounded by the left show_width strip, so touches outside that
            // rectangle never count as left.
            Region region = new Region(0, 0, (int) show_width, getHeight());
            leftRegion.setPath(leftPath, region);
            canvas.clipPath(leftPath);

            Bitmap mBimtap1 = BitmapUtilsLite.scaleBitmapToWidth(leftBitmap, show_width);
            // The scaled height is taken to be show_width, which assumes a square source. With
            // height 200 and show_width 300, offset is 50 and source rows 50 to 250 are drawn, a
            // vertical centre crop.
            float real_height = show_width;
            float offset = (real_height - getHeight()) / 2;
            Rect src = new Rect();
            src.left = 0;
            src.top = (int) offset;
            src.right = (int) show_width;
            src.bottom = (int) offset + getHeight();
            RectF dst = new RectF();
            dst.left = 0;
            dst.top = 0;
            dst.right = show_width;
            dst.bottom = getHeight();
            // The destination spans the full left strip; the clip path trims it to the trapezoid.
            canvas.drawBitmap(mBimtap1, src, dst, paint);
            // Restoring drops the left clip so the right image is not confined by it.
            canvas.restore();
        }
    }

    private void drawRight(Canvas canvas) {
        if (rightBitmap != null) {
            canvas.save();
            float show_width = getWidth() * RATIO;
            Path rightPath = new Path();
            // Mirror of the left shape: in the 500 by 300 example the top edge runs from 300 + d
            // to 500 and the bottom edge from 200 + d to 500.
            rightPath.moveTo(show_width + dividerWidth, 0);
            rightPath.lineTo(getWidth(), 0);
            rightPath.lineTo(getWidth(), getHeight());
            rightPath.lineTo(getWidth() - show_width + dividerWidth, getHeight());
            rightPath.close();
            rightRegion = new Region();
            Region region = new Region((int) (getWidth() - show_width), 0, getWidth(), getHeight());
            rightRegion.setPath(rightPath, region);
            canvas.clipPath(rightPath);

            Bitmap mBimtap2 = BitmapUtilsLite.scaleBitmapToWidth(rightBitmap, show_width);

            float real_height = show_width;
            float offset = (real_height - getHeight()) / 2;
            Rect src = new Rect();
            src.left = 0;
            src.top = (int) offset;
            src.right = (int) show_width;
            src.bottom = (int) offset + getHeight();
            RectF dst = new RectF();
            // The right destination starts at width - show_width (200 in the example), overlapping
            // the left one by 100 px; the two clip paths keep the images apart.
            dst.left = getWidth() - show_width;
            dst.top = 0;
            dst.right = getWidth();
            dst.bottom = getHeight();
            canvas.drawBitmap(mBimtap2, src, dst, paint);

            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN is hit-tested, and the left region is checked before the right.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (leftRegion != null && leftRegion.contains((int) event.getX(), (int) event.getY())) {
                Toast.makeText(getContext(), "触摸左边区域内", Toast.LENGTH_LONG).show();
                return true;
            }

            if (rightRegion != null && rightRegion.contains((int) event.getX(), (int) event.getY())) {
                Toast.makeText(getContext(), "触摸右边区域内", Toast.LENGTH_LONG).show();
                return true;
            }
        }
        // Every event is consumed, so the view keeps getting the rest of each gesture even when
        // neither region is hit.
        return true;
    }

}
