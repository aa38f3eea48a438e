/*
 * Measures and draws danmaku as text over a filled rounded background. measure stores each
 * danmaku's paint width and height, using the widest line and a line height cached per text size
 * in a static map. drawDanmaku then draws the background inset by the constructor's padding,
 * offsets the text by the danmaku's own padding, adds an optional stroke pass, and draws an
 * underline when one is set. drawBorder and the row layout both depend on the paintWidth and
 * paintHeight that measure stores.
 */
package com.bralefen.bar.widget.danmaku;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;

import java.util.HashMap;
import java.util.Map;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.AndroidDisplayer;
import master.flame.danmaku.danmaku.model.android.BaseCacheStuffer;

public class BorderTextCacheStuffer extends BaseCacheStuffer {

    /**
     * Static, so every instance shares it. It is keyed by text size and emptied by clearCaches().
     */
    private static final Map<Float, Float> textHeightCache = new HashMap<>();
    /**
     * Vertical inset of the background. It is separate from the danmaku's own padding, which
     * offsets the text.
     */
    private int padding;

    /**
     * Fill paint for the background, coloured with bgColor; the text uses the displayer's paint
     * instead.
     */
    private Paint paint;
    private RectF rect;

    public BorderTextCacheStuffer(int padding, int bgColor) {
        this.paint = new Paint();
        this.rect = new RectF();
        this.padding = padding;
        paint.setColor(bgColor);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
    }

    /**
     * Height is descent minus ascent plus leading, cached per text size. Ascent is negative, so
     * ascent -30, descent 8 and leading 0 give 38.
     */
    protected Float measureTextHeight(BaseDanmaku danmaku,Paint paint) {
        Float textHeight = paint.getTextSize();
        Float height = textHeightCache.get(textHeight);
        if (null == height) {
            Paint.FontMetrics fm = paint.getFontMetrics();
            height = fm.descent - fm.ascent + fm.leading;
            textHeightCache.put(textHeight,height);
        }
        return height;
    }

    @Override
    public void measure(BaseDanmaku danmaku, TextPaint paint, boolean fromWorkerThread) {
        // Single-text danmaku measure the whole text, or get 0 by 0 when the text is null.
        // Multi-line danmaku take the width of the widest non-empty line and a height of line
        // height times line count, so 3 lines at 38 give 114.
        float textHeight=0;
        float textWidth=0;
        if (danmaku.lines == null) {
            if (danmaku.text != null) {
                textWidth = paint.measureText(danmaku.text.toString());
                textHeight = measureTextHeight(danmaku, paint);
            }
            danmaku.paintWidth = textWidth;
            danmaku.paintHeight = textHeight;
        } else {
            textHeight = measureTextHeight(danmaku, paint);
            for (String line : danmaku.lines) {
                if (line.length() > 0) {
                    textWidth = Math.max(paint.measureText(line),textWidth);
                }
            }
            danmaku.paintWidth = textWidth;
            danmaku.paintHeight = danmaku.lines.length*textHeight;
        }

    }

    /**
     * A null lineText means the whole danmaku text is drawn. Both draw helpers use the paint
     * exactly as the caller set it up.
     */
    protected void drawPlainText(BaseDanmaku danmaku, String lineText, Canvas canvas, float left, float top, Paint paint) {
        if (lineText != null) {
            canvas.drawText(lineText, left, top, paint);
        } else {
            canvas.drawText(danmaku.text.toString(), left, top, paint);
        }
    }

    protected void drawStyledText(BaseDanmaku danmaku, String lineText, Canvas canvas, float left, float top, TextPaint paint, boolean fromWorkerThread) {
        if (lineText != null) {
            canvas.drawText(lineText, left, top, paint);
        } else {
            canvas.drawText(danmaku.text.toString(), left, top, paint);
        }
    }

    @Override
    public void clearCaches() {
        textHeightCache.clear();
    }

    // Rounded background, inset vertically by the padding
    protected void drawBorder(BaseDanmaku danmaku, Canvas canvas, float left, float top) {
        // A radius of half the inset height gives pill-shaped ends: paintHeight 60 and padding 10 give an
        // inner height of 40 and a radius of 20. The cast drops fractions.
        int radio = (int) ((danmaku.paintHeight - this.padding - this.padding) / 2f);
        // The rect spans the full measured width; only its top and bottom are inset.
        rect.set(left, top + padding, left + danmaku.paintWidth, top + danmaku.paintHeight - this.padding);
        canvas.drawRoundRect(rect, radio, radio, paint);
    }

    @Override
    public void drawDanmaku(BaseDanmaku danmaku, Canvas canvas, float left, float top, boolean fromWorkerThread, AndroidDisplayer.DisplayerConfig displayerConfig) {
        // Text is offset by danmaku.padding on both axes; the helper fills it from its padding
        // dimension.
        float textLeft = left + danmaku.padding;
        float textTop = top + danmaku.padding;

        // The helper always sets borderColor, so its text moves a further 4 px right and down.
        if (danmaku.borderColor != 0) {
            textLeft += 4;
            textTop += 4;
        }

        displayerConfig.definePaintParams(fromWorkerThread);
        TextPaint paint = displayerConfig.getPaint(danmaku, fromWorkerThread);

        // The background is drawn first so that the text lands on top of it.
        drawBorder(danmaku, canvas, left, top);

        if (danmaku.lines != null) {
            String[] lines = danmaku.lines;
            if (lines.length == 1) {
                // With a stroke, an outline pass is drawn first, shifted by the projection offset
                // when projection is on. The fill pass is then drawn unshifted over it.
                if (displayerConfig.hasStroke(danmaku)) {
                    displayerConfig.applyPaintConfig(danmaku, paint, true);
                    // Subtracting the negative ascent turns the text top into a baseline: textTop
                    // 14 with ascent -30 gives a baseline at 44.
                    float y = textTop - paint.ascent();
                    float x = textLeft;
                    if (displayerConfig.HAS_PROJECTION) {
                        x += displayerConfig.sProjectionOffsetX;
                        y += displayerConfig.sProjectionOffsetY;
                    }
                    drawPlainText(danmaku, lines[0], canvas, x, y, paint);
                }
                displayerConfig.applyPaintConfig(danmaku, paint, false);
                drawStyledText(danmaku, lines[0], canvas, textLeft, textTop - paint.ascent(), paint, fromWorkerThread);
            } else {
                // Rows split the height left after padding on both sides: paintHeight 105, padding 0 and 3 lines give 35
                // each. Skipped empty rows keep their slot.
                float textHeight = (danmaku.paintHeight - 2 * danmaku.padding) / lines.length;
                for (int k = 0; k < lines.length; k++) {
                    if (lines[k] == null || lines[k].length() == 0) {
                        continue;
                    }
                    if (displayerConfig.hasStroke(danmaku)) {
                        displayerConfig.applyPaintConfig(danmaku, paint, true);
                        float ty = textTop + k * textHeight - paint.ascent();
                        float tx = textLeft;
                        if (displayerConfig.HAS_PROJECTION) {
                            tx += displayerConfig.sProjectionOffsetX;
                            ty += displayerConfig.sProjectionOffsetY;
                        }
                        drawPlainText(danmaku, lines[k], canvas, tx, ty, paint);
                    }
                    displayerConfig.applyPaintConfig(danmaku, paint, false);
                    drawStyledText(danmaku, lines[k], canvas, textLeft, textTop + k * textHeight - paint.ascent(), paint, fromWorkerThread);
                }
            }
        } else {
            if (displayerConfig.hasStroke(danmaku)) {
                displayerConfig.applyPaintConfig(danmaku, paint, true);
                float y = textTop - paint.ascent();
                float x = textLeft;
                if (displayerConfig.HAS_PROJECTION) {
                    x += displayerConfig.sProjectionOffsetX;
                    y += displayerConfig.sProjectionOffsetY;
                }
                drawPlainText(danmaku, null, canvas, x, y, paint);
            }
            displayerConfig.applyPaintConfig(danmaku, paint, false);
            drawStyledText(danmaku, null, canvas, textLeft, textTop - paint.ascent(), paint, fromWorkerThread);
        }
        // The underline sits UNDERLINE_HEIGHT above the bottom of the measured box and spans its
        // full width.
        if (danmaku.underlineColor != 0) {
            Paint linePaint = displayerConfig.getUnderlinePaint(danmaku);
            float y = top + danmaku.paintHeight - displayerConfig.UNDERLINE_HEIGHT;
            canvas.drawLine(left, y, left + danmaku.paintWidth, y, linePaint);
        }
    }
}
