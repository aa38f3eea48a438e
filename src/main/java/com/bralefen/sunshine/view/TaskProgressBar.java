/*
 * ProgressBar that also paints a caption in orange 10 dp text, centred over the bar. setText
 * stores the caption and invalidates the view, so onDraw paints the caption on top of the normal
 * bar.
 */
package com.bralefen.sunshine.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.bralefen.utils.DisplayUtils;

public class TaskProgressBar  extends ProgressBar
{
    private Paint paint;
    private String text;
    private Rect textBounds = new Rect();
    public TaskProgressBar(Context context)
    {
        super(context);
        initPaint();
    }
    /**
     * All three constructors call this, so the paint exists before the first onDraw.
     */
    private void initPaint()
    {
        paint = new Paint();
        paint.setColor(Color.parseColor("#FDA702"));
        paint.setTextSize(DisplayUtils.dp2px(10.0F));
        paint.setAntiAlias(true);
    }


    @Override
    protected synchronized void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        // A null or empty caption draws only the bar.
        if(TextUtils.isEmpty(text))
        {
            return;
        }
        paint.getTextBounds(text, 0, text.length(), textBounds);
        // Offsetting by the centre of the text bounds centres the glyphs themselves rather than
        // the baseline. For a 200x40 bar with bounds centred at (30, -7), the text is drawn at
        // (70, 27).
        int x = this.getWidth() / 2 - textBounds.centerX();
        int y = this.getHeight() / 2 - textBounds.centerY();
        canvas.drawText(text, x, y, paint);
    }
    // 设置进度条中间居中绘制的文字
    public void setText(String text)
    {
        this.text = text;
        invalidate();
    }
    public TaskProgressBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initPaint();
    }

    public TaskProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }
}
