/*
 * Draws a one-line live notice as a Drawable: up to four overlapping avatar icons on white rounded
 * outlines at the left, then text built from the member count, and a right arrow near the right
 * edge. The constructor copies the icons, then initData loads sizes and builds the text, initPaint
 * prepares the text paint, and initRect computes every rectangle once. This order matters because
 * each step reads values set by the one before. draw paints the prepared pieces and swaps the
 * fourth avatar for a more-members icon when the count exceeds four.
 */
package com.qihoo.qchatkit.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.res.ResourcesCompat;

import com.qihoo.qchatkit.R;
import com.qihoo.qchatkit.utils.Tools;

import java.util.ArrayList;
import java.util.List;

/**
 * 成员正在直播提示
 */
public class LiveDrawable extends Drawable
{
    /**
     * Holds at most AVATAR_RECT_COUNT icons; entry i is drawn inside rectList entry i and over
     * OutLineRectList entry i.
     */
    private ArrayList<Drawable> iconList;
    /**
     * Each entry is the matching avatar rect grown by OutLineHeight on every side, giving the
     * white ring behind that icon.
     */
    private List<RectF>         OutLineRectList;
    private int                 OutLineHeight;
    /**
     * Corner radius is half the outline height, so the ends of each ring are fully rounded.
     */
    private float               OutLineR;
    private Paint               OutLinePaint;
    private List<Rect>          rectList;
    private Rect                rightRect;
    private Rect                contentRect;
    private Drawable            rightDrawable;
    private Context             context;
    private Paint               contentPaint;
    private int                 leftIconHeight;
    private Resources           resources;
    private int                 windowWidth;
    /**
     * Placeholder text; initData replaces it with the sentence built from number.
     */
    private String              content = "正在直播";
    private float               contentStartY;
    private int                 number;
    private int                 viewHeight;
    private int                 viewWidth;
    private int                 iconCount;
    private final int           AVATAR_RECT_COUNT = 4;

    public LiveDrawable(Context context, int number, ArrayList<BitmapDrawable> iconList, int windowWidth)
    {
        OutLinePaint = new Paint();
        this.context = context;
        this.number = number;
        this.windowWidth = windowWidth;
        // Caps the icon count at four, e.g. six icons give iconCount 4, two give 2, and an empty
        // list gives 0.
        iconCount = Math.min(iconList.size(), AVATAR_RECT_COUNT);
        rectList = new ArrayList<>(iconCount);
        OutLineRectList = new ArrayList<>(iconCount);
        this.iconList = new ArrayList<>(iconCount);
        for (BitmapDrawable drawable : iconList)
        {
            // only as many icons as there are avatar rects
            if (this.iconList.size() >= iconCount)
            {
                break;
            }
            // A null entry still takes a slot and is shown with the default head image.
            if (drawable == null)
            {
                this.iconList.add(AppCompatResources.getDrawable(context, R.drawable.default_head));
            }
            else
            {
                this.iconList.add(drawable);
            }
        }
        OutLinePaint.setColor(Color.WHITE);
        OutLineHeight = Tools.dip2px(context, 1.5f);
        initData();
        initPaint();
        initRect();
        invalidateSelf();
    }

    private void initData()
    {
        resources = context.getResources();
        viewHeight = resources.getDimensionPixelSize(R.dimen.T19);
        viewWidth = windowWidth;
        StringBuffer buffer = new StringBuffer();
        buffer.append("有").append(number).append("个成员正在直播");
        content = buffer.toString().trim();
        leftIconHeight = resources.getDimensionPixelSize(R.dimen.T15);
        rightDrawable = ResourcesCompat.getDrawable(resources, R.drawable.arrow_right, null);
    }

    private void initPaint()
    {
        contentPaint = new Paint();
        contentPaint.setAntiAlias(true);
        contentPaint.setColor(resources.getColor(R.color.FC2));
        contentPaint.setTextSize(resources.getDimension(R.dimen.T13));
    }

    private void initRect()
    {
        rightRect = new Rect();
        // The arrow uses its minimum size, is centred vertically in viewHeight and ends T16 from
        // the right edge.
        int rightIconHeight = rightDrawable.getMinimumHeight();
        int rightIconWidth = rightDrawable.getMinimumWidth();
        rightRect.top = (viewHeight - rightIconHeight) / 2;
        rightRect.bottom = rightRect.top + rightIconHeight;
        rightRect.right = viewWidth - resources.getDimensionPixelSize(R.dimen.T16);
        rightRect.left = rightRect.right - rightIconWidth;

        contentRect = new Rect();
        contentPaint.getTextBounds(content, 0, content.length(), contentRect);
        // The text baseline is (viewHeight + text height) / 2 with integer division, which centres
        // the measured text bounds, e.g. 60 and 20 give 40.
        contentStartY = (viewHeight + contentRect.height()) / 2;

        int left = resources.getDimensionPixelSize(R.dimen.T15);
        int leftInterval = resources.getDimensionPixelSize(R.dimen.T16);
        int startX = resources.getDimensionPixelSize(R.dimen.T16);
        int startY = (viewHeight - leftIconHeight) / 2;
        // The first avatar rect is added even when iconCount is 0, so draw can still read the last
        // rect to place the text.
        rectList.add(new Rect(startX, startY, left + startX, startY + leftIconHeight));
        OutLineRectList.add(new RectF(startX - OutLineHeight, startY - OutLineHeight, left + startX + OutLineHeight, startY + leftIconHeight + OutLineHeight));
        OutLineR = OutLineRectList.get(0).height() / 2f;
        for (int i = 1; i < iconCount; i++)
        {
            // avatars overlap by leftInterval each
            int x = startX - leftInterval * i;
            // Avatar i starts at startX + i * (left - leftInterval); e.g. with startX 10, left 30
            // and leftInterval 10 the rects span 10–40, 30–60 and 50–80.
            rectList.add(new Rect(x + left * i, startY, x + left * (i + 1), startY + leftIconHeight));
            OutLineRectList.add(new RectF(left * i + x - OutLineHeight, startY - OutLineHeight, x + left * (i + 1) + OutLineHeight, startY + leftIconHeight + OutLineHeight));
        }
    }

    @Override
    public void draw(@NonNull Canvas canvas)
    {
        rightDrawable.setBounds(rightRect);
        rightDrawable.draw(canvas);
        // With more than four members and a full list, the fourth slot becomes the more-members
        // icon; the list stays at four entries, so this swap repeats on each draw.
        if (number > AVATAR_RECT_COUNT && iconList.size() == AVATAR_RECT_COUNT)
        {
            iconList.remove(AVATAR_RECT_COUNT - 1);
            iconList.add(ResourcesCompat.getDrawable(resources, R.drawable.chat_live_more, null));
        }
        // Painting from the last index down puts the first avatar on top of its overlapping
        // neighbour, and each ring is painted just before its own icon.
        for (int i = iconList.size() - 1; i >= 0; i--)
        {
            canvas.drawRoundRect(OutLineRectList.get(i), OutLineR, OutLineR, OutLinePaint);
            Drawable drawable = iconList.get(i);
            drawable.setBounds(rectList.get(i));
            drawable.draw(canvas);
        }
        // The text starts T16 to the right of the last avatar rect.
        float x = rectList.get(rectList.size() - 1).right + resources.getDimensionPixelSize(R.dimen.T16);
        canvas.drawText(content, x, contentStartY, contentPaint);
    }

    @Override
    public void setAlpha(@IntRange(from = 0, to = 255) int alpha)
    {
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter)
    {

    }

    @Override
    public int getOpacity()
    {
        return 0;
    }

}
