/*
 * Draws a page indicator as one rounded bar, dotCount segments wide, centred horizontally and as
 * tall as the view, then paints the selected segment over it in a second colour. Callers set the
 * position with setIndexAndCount, which stores valid input and redraws. Nothing is drawn beyond
 * the ImageView's own content while there is one page or fewer.
 */
package com.bralefen.imgift.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bralefen.R;
import com.bralefen.env.AppEnvLite;
import com.bralefen.utils.DisplayUtils;

public class ImChatGiftDotIndicator extends ImageView {

    private Context context;
    private int selectedIndex = 0;
    private int dotCount = 1;
    private Paint selectedPaint = new Paint();
    private Paint normalPaint = new Paint();
    private int extraOffset = 0; // 额外的偏移
    private int dotHeight;//点的高度
    private int dotSpacing;//点之间的距离
    /**
     * Width of one segment, 15dp in pixels. The whole bar is dotCount of these, so it does not
     * stretch with the view width.
     */
    private final int dotWidth = DisplayUtils.dip2px(15f);
    private final int cornerRadius = DisplayUtils.getDimensionPixelSize(AppEnvLite.getContext(), R.dimen.im_gift_indicator_radius);

    private final RectF backgroundRect = new RectF();
    private final RectF selectedRect = new RectF();

    public ImChatGiftDotIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ImChatGiftDotIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        selectedPaint.setColor(DisplayUtils.getColor(com.bralefen.resources.R.color.im_gift_indicator_selected));
        normalPaint.setColor(DisplayUtils.getColor(com.bralefen.resources.R.color.im_gift_indicator_normal));
        selectedPaint.setAntiAlias(true);
        normalPaint.setAntiAlias(true);
        // Converts 8dp and 2dp to pixels by truncation: at density 2.75, 8dp gives 22px and 2dp
        // gives 5px.
        dotHeight = (int) (8f * context.getResources().getDisplayMetrics().density);
        dotSpacing = (int) (2f * context.getResources().getDisplayMetrics().density);
    }

    /**
     * 设置选中的位置和点的数量
     */
    public void setIndexAndCount(int selectedIndex, int dotCount) {
        // Rejects a negative index, a zero or negative count, or an index past the end. For
        // example, (3, 3) is ignored, keeping the previous state without a redraw.
        if (selectedIndex < 0 || dotCount <= 0 || selectedIndex >= dotCount)
            return;
        this.selectedIndex = selectedIndex;
        this.dotCount = dotCount;
        invalidate();
    }

    /**
     * Takes pixel values as given and does not call invalidate.
     */
    public void setDotMetrics(int spacing, int dotHeight) {
        this.dotHeight = dotHeight;
        this.dotSpacing = spacing;
    }

    public void setExtraOffset(int relativeStart) {
        this.extraOffset = relativeStart;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The default dotCount of 1 means nothing is drawn until a count of two or more is set.
        if (dotCount <= 1) {
            return;
        }
        int width = dotCount * dotWidth;
        // Centres the bar. With a view width of 200px, 4 dots and 45px segments, the bar is 180px
        // wide and startX = 100 - 90 = 10.
        int startX = getWidth() / 2 - width / 2;
        //绘制底色
        backgroundRect.set(startX, 0, startX + width, getHeight());
        canvas.drawRoundRect(backgroundRect, cornerRadius, cornerRadius, normalPaint);
        //绘制选中色
        startX += selectedIndex * dotWidth;
        selectedRect.set(startX, 0, startX + dotWidth, getHeight());
        canvas.drawRoundRect(selectedRect, cornerRadius, cornerRadius, selectedPaint);
    }

}
