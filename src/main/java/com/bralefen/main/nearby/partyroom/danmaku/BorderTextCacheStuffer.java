/*
 * Draws danmaku text on top of a filled rounded background for the danmaku library. measure sets
 * each danmaku's paintWidth and paintHeight from its text, using line heights cached per text size
 * in a static map that clearCaches empties. drawDanmaku uses those sizes to draw the background at
 * the raw offsets, then draws the text inside the padding. Single-line, multi-line and line-less
 * danmaku all follow one order: background, an optional stroke pass, the main pass, and an
 * underline when one is set.
 */
package com.bralefen.main.nearby.partyroom.danmaku;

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
    private int borderWidth;
    /**
     * The fill color comes from the constructor; this one paint is reused for every background
     * drawn by the instance.
     */
    private Paint fillPaint = new Paint();
    /**
     * Reused for each background instead of being allocated on every draw.
     */
    private RectF borderRect = new RectF();

    /**
     * Static, so line heights are shared by all instances; keyed by text size and emptied by clearCaches().
     */
    private static final Map<Float, Float> measuredHeights = new HashMap<>();

    public BorderTextCacheStuffer(int borderWidth, int fillColor) {
        this.borderWidth = borderWidth;
        this.fillPaint.setColor(fillColor);
        this.fillPaint.setStyle(Paint.Style.FILL);
        this.fillPaint.setAntiAlias(true);
    }
    /**
     * The rect spans the full measured width and is inset by borderWidth at top and bottom; the
     * radius is half the inset height, which rounds the ends fully. Example: height 40 and
     * borderWidth 2 give a rect from top+2 to top+38 with radius (40-4)/2 = 18.
     */
    protected void drawBorder(BaseDanmaku danmaku, Canvas canvas, float left, float top) {
        float height = danmaku.paintHeight;
        borderRect.set(left, top + borderWidth, left + danmaku.paintWidth, top + height - borderWidth);
        int cornerRadius = (int) ((height - borderWidth - borderWidth) / 2f);
        canvas.drawRoundRect(borderRect, cornerRadius, cornerRadius, fillPaint);
    }
    /**
     * Line height is descent minus ascent plus leading; ascent is negative, so the sum covers the
     * whole line box. Example: ascent -30, descent 8 and leading 2 give 40.
     */
    protected Float measureFontHeight(BaseDanmaku danmaku, Paint paint) {
        Float textSize = paint.getTextSize(); // 获取当前字号
        Float h = measuredHeights.get(textSize);
        if (h == null) {
            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            h = fontMetrics.descent - fontMetrics.ascent + fontMetrics.leading;
            measuredHeights.put(textSize, h);
        }
        return h;
    }
    @Override
    public void measure(BaseDanmaku danmaku, TextPaint paint, boolean fromWorkerThread) {
        // With no lines, width is the whole text and height is one line; null text gives 0 by 0.
        if (danmaku.lines == null) {
            CharSequence text = danmaku.text;
            float w = 0;
            float h = 0;
            if (text != null) {
                w = paint.measureText(text.toString());
                h = measureFontHeight(danmaku, paint);
            }
            danmaku.paintWidth = w;
            danmaku.paintHeight = h;
        } else {
            // Width is the widest non-empty line, while height counts every line, empty ones
            // included. Example: three lines at 40 give 120.
            Float h = measureFontHeight(danmaku, paint);
            float w = 0;
            for (String text : danmaku.lines) {
                if (text.length() > 0) {
                    w = Math.max(paint.measureText(text), w);
                }
            }
            danmaku.paintWidth = w;
            danmaku.paintHeight = h * danmaku.lines.length;
        }
    }
    /**
     * A null lineText means the danmaku's whole text is drawn; drawDanmaku passes null when
     * danmaku.lines is null.
     */
    protected void drawText(BaseDanmaku danmaku, String lineText, Canvas canvas, float left, float top, Paint paint) {
        if (lineText != null) {
            canvas.drawText(lineText, left, top, paint);
        } else {
            canvas.drawText(danmaku.text.toString(), left, top, paint);
        }
    }
    /**
     * Draws exactly as drawText does; drawDanmaku uses this one for the main pass and drawText for
     * the stroke pass.
     */
    protected void drawTextWithBorder(BaseDanmaku danmaku, String lineText, Canvas canvas, float left, float top, TextPaint paint, boolean fromWorkerThread) {
        if (lineText != null) {
            canvas.drawText(lineText, left, top, paint);
        } else {
            canvas.drawText(danmaku.text.toString(), left, top, paint);
        }
    }

    @Override
    public void clearCaches() {
        measuredHeights.clear();
    }

    @Override
    public void drawDanmaku(BaseDanmaku danmaku, Canvas canvas, float leftOffset, float topOffset,
                  boolean fromWorkerThread, AndroidDisplayer.DisplayerConfig displayConfig) {
        // The text starts inside the padding, while the background below is drawn at the unpadded
        // offsets.
        float padding = danmaku.padding;
        float left = leftOffset + padding;
        float top = topOffset + padding;
        // Any non-zero borderColor shifts the text 4 px right and down; createDanmaku() sets it to -1.
        if (danmaku.borderColor != 0) {
            top += 4;
            left += 4;
        }
        displayConfig.definePaintParams(fromWorkerThread);
        TextPaint paint = displayConfig.getPaint(danmaku, fromWorkerThread);
        // Drawn before any text, so every text pass lands on top of it.
        drawBorder(danmaku, canvas, leftOffset, topOffset);
        String[] lines = danmaku.lines;
        if (lines != null) {
            if (lines.length == 1) {
                if (displayConfig.hasStroke(danmaku)) {
                    displayConfig.applyPaintConfig(danmaku, paint, true);
                    float correctionTop;
                    float correctionLeft = left;
                    if (displayConfig.HAS_PROJECTION) {
                        correctionLeft += displayConfig.sProjectionOffsetX;
                        // The baseline is top minus ascent; ascent is negative, so the text's top
                        // lines up with top. Example: top 10 and ascent -30 put the baseline at
                        // 40. The projection offsets move only the stroke pass.
                        correctionTop = top - paint.ascent() + displayConfig.sProjectionOffsetY;
                    } else {
                        correctionTop = top - paint.ascent();
                    }
                    drawText(danmaku, lines[0], canvas, correctionLeft, correctionTop, paint);
                }
                displayConfig.applyPaintConfig(danmaku, paint, false);
                // The extra pass runs only when displayConfig.hasStroke(danmaku) holds. It goes first so
                // the main text ends up on top.
                drawTextWithBorder(danmaku, lines[0], canvas, left, top - paint.ascent(), paint, fromWorkerThread);
            } else {
                int i;
                float verticalOffset = (danmaku.paintHeight - padding * 2) / lines.length;
                for (i = 0; i < lines.length; i++) {
                    if (lines[i] == null || lines[i].length() == 0) {
                        continue;
                    }
                    // Same two-pass order as the single-line case: stroke first, then main text.
                    if (displayConfig.hasStroke(danmaku)) {
                        displayConfig.applyPaintConfig(danmaku, paint, true);
                        float correctionTop;
                        float correctionLeft = left;
                        if (displayConfig.HAS_PROJECTION) {
                            correctionLeft += displayConfig.sProjectionOffsetX;
                            correctionTop = top + i * verticalOffset - paint.ascent() + displayConfig.sProjectionOffsetY;
                        } else {
                            correctionTop = top + i * verticalOffset - paint.ascent();
                        }
                        drawText(danmaku, lines[i], canvas, correctionLeft, correctionTop, paint);
                    }
                    displayConfig.applyPaintConfig(danmaku, paint, false);
                    drawTextWithBorder(danmaku, lines[i], canvas, left, top + i * verticalOffset - paint.ascent(), paint, fromWorkerThread);
                }
            }
        } else {
            // A danmaku without lines passes null, so both passes draw the whole text.
            if (displayConfig.hasStroke(danmaku)) {
                displayConfig.applyPaintConfig(danmaku, paint, true);
                float correctionTop;
                float correctionLeft = left;
                if (displayConfig.HAS_PROJECTION) {
                    correctionLeft += displayConfig.sProjectionOffsetX;
                    correctionTop = top - paint.ascent() + displayConfig.sProjectionOffsetY;
                } else {
                    correctionTop = top - paint.ascent();
                }
                drawText(danmaku, null, canvas, correctionLeft, correctionTop, paint);
            }
            displayConfig.applyPaintConfig(danmaku, paint, false);
            drawTextWithBorder(danmaku, null, canvas, left, top - paint.ascent(), paint, fromWorkerThread);
        }
        // draw under line
        if (danmaku.underlineColor != 0) {
            Paint underlinePaint = displayConfig.getUnderlinePaint(danmaku);
            // The underline sits displayConfig.UNDERLINE_HEIGHT above the bottom of the measured height and spans
            // the full width.
            float underlineY = topOffset + danmaku.paintHeight - displayConfig.UNDERLINE_HEIGHT;
            canvas.drawLine(leftOffset, underlineY, leftOffset + danmaku.paintWidth, underlineY, underlinePaint);
        }
    }
}
