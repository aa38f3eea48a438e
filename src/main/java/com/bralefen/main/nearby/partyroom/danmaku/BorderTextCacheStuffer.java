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

/**
 * Draws each danmaku as its text over a filled rounded rectangle in the color given as fillColor.
 */
public class BorderTextCacheStuffer extends BaseCacheStuffer {
    private int borderWidth;
    private Paint fillPaint = new Paint();
    private RectF borderRect = new RectF();

    /**
     * Static, so line heights are shared by all instances; keyed by text size and emptied by a().
     */
    private static final Map<Float, Float> measuredHeights = new HashMap<>();

    public BorderTextCacheStuffer(int borderWidth, int fillColor) {
        this.borderWidth = borderWidth;
        this.fillPaint.setColor(fillColor);
        this.fillPaint.setStyle(Paint.Style.FILL);
        this.fillPaint.setAntiAlias(true);
    }
    protected void drawBorder(BaseDanmaku danmaku, Canvas canvas, float left, float top) {
        float height = danmaku.q;
        // The rectangle is inset by borderWidth at the top and bottom only and spans the measured
        // width.
        borderRect.set(left, top + borderWidth, left + danmaku.p, top + height - borderWidth);
        // The radius is half the inset height, which makes the ends semicircular. Height 40 with
        // border 2 gives a rectangle 36 high and a radius of 18.
        int cornerRadius = (int) ((height - borderWidth - borderWidth) / 2f);
        canvas.drawRoundRect(borderRect, cornerRadius, cornerRadius, fillPaint);
    }
    protected Float measureFontHeight(BaseDanmaku danmaku, Paint paint) {
        Float textSize = paint.getTextSize(); // 获取当前字号
        Float h = measuredHeights.get(textSize);
        if (h == null) {
            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            // ascent is negative, so this sums the full line height; it is computed once per text
            // size.
            h = fontMetrics.descent - fontMetrics.ascent + fontMetrics.leading;
            measuredHeights.put(textSize, h);
        }
        return h;
    }
    @Override
    public void a(BaseDanmaku danmaku, TextPaint paint, boolean fromWorkerThread) {
        // Null text measures 0 by 0. A single string is measured as one line.
        if (danmaku.d == null) {
            CharSequence text = danmaku.c;
            float w = 0;
            float h = 0;
            if (text != null) {
                w = paint.measureText(text.toString());
                h = measureFontHeight(danmaku, paint);
            }
            danmaku.p = w;
            danmaku.q = h;
        } else {
            Float h = measureFontHeight(danmaku, paint);
            float w = 0;
            // With lines present, the width is the widest non-empty line. The height is line
            // height times the count of all lines, empty ones included: 3 lines at 20 give 60.
            for (String text : danmaku.d) {
                if (text.length() > 0) {
                    w = Math.max(paint.measureText(text), w);
                }
            }
            danmaku.p = w;
            danmaku.q = h * danmaku.d.length;
        }
    }
    protected void drawText(BaseDanmaku danmaku, String lineText, Canvas canvas, float left, float top, Paint paint) {
        if (lineText != null) {
            canvas.drawText(lineText, left, top, paint);
        } else {
            canvas.drawText(danmaku.c.toString(), left, top, paint);
        }
    }
    protected void drawTextWithBorder(BaseDanmaku danmaku, String lineText, Canvas canvas, float left, float top, TextPaint paint, boolean fromWorkerThread) {
        if (lineText != null) {
            canvas.drawText(lineText, left, top, paint);
        } else {
            canvas.drawText(danmaku.c.toString(), left, top, paint);
        }
    }

    @Override
    public void a() {
        measuredHeights.clear();
    }

    @Override
    public void a(BaseDanmaku danmaku, Canvas canvas, float leftOffset, float topOffset,
                  boolean fromWorkerThread, AndroidDisplayer.DisplayerConfig displayConfig) {
        float padding = danmaku.n;
        float left = leftOffset + padding;
        float top = topOffset + padding;
        // Any non-zero m shifts the text 4 px right and down; createDanmaku() sets m to -1.
        if (danmaku.m != 0) {
            top += 4;
            left += 4;
        }
        displayConfig.a(fromWorkerThread);
        TextPaint paint = displayConfig.a(danmaku, fromWorkerThread);
        // The background is drawn first, at the unpadded offsets, so the text paints over it.
        drawBorder(danmaku, canvas, leftOffset, topOffset);
        String[] lines = danmaku.d;
        if (lines != null) {
            if (lines.length == 1) {
                if (displayConfig.c(danmaku)) {
                    displayConfig.a(danmaku, paint, true);
                    float correctionTop;
                    float correctionLeft = left;
                    if (displayConfig.s) {
                        correctionLeft += displayConfig.k;
                        // Canvas.drawText takes the baseline, and ascent is negative, so
                        // subtracting it puts the glyph tops at top.
                        correctionTop = top - paint.ascent() + displayConfig.l;
                    } else {
                        correctionTop = top - paint.ascent();
                    }
                    drawText(danmaku, lines[0], canvas, correctionLeft, correctionTop, paint);
                }
                displayConfig.a(danmaku, paint, false);
                // The extra pass runs only when displayConfig.c(danmaku) holds. It goes first so
                // the main text ends up on top.
                drawTextWithBorder(danmaku, lines[0], canvas, left, top - paint.ascent(), paint, fromWorkerThread);
            } else {
                int i;
                // Row pitch is the height minus both paddings, divided by the line count. Height
                // 60, padding 0 and 3 lines give 20 per row; skipped empty rows still keep their
                // slot.
                float verticalOffset = (danmaku.q - padding * 2) / lines.length;
                for (i = 0; i < lines.length; i++) {
                    if (lines[i] == null || lines[i].length() == 0) {
                        continue;
                    }
                    if (displayConfig.c(danmaku)) {
                        displayConfig.a(danmaku, paint, true);
                        float correctionTop;
                        float correctionLeft = left;
                        if (displayConfig.s) {
                            correctionLeft += displayConfig.k;
                            correctionTop = top + i * verticalOffset - paint.ascent() + displayConfig.l;
                        } else {
                            correctionTop = top + i * verticalOffset - paint.ascent();
                        }
                        drawText(danmaku, lines[i], canvas, correctionLeft, correctionTop, paint);
                    }
                    displayConfig.a(danmaku, paint, false);
                    drawTextWithBorder(danmaku, lines[i], canvas, left, top + i * verticalOffset - paint.ascent(), paint, fromWorkerThread);
                }
            }
        } else {
            if (displayConfig.c(danmaku)) {
                displayConfig.a(danmaku, paint, true);
                float correctionTop;
                float correctionLeft = left;
                if (displayConfig.s) {
                    correctionLeft += displayConfig.k;
                    correctionTop = top - paint.ascent() + displayConfig.l;
                } else {
                    correctionTop = top - paint.ascent();
                }
                drawText(danmaku, null, canvas, correctionLeft, correctionTop, paint);
            }
            displayConfig.a(danmaku, paint, false);
            drawTextWithBorder(danmaku, null, canvas, left, top - paint.ascent(), paint, fromWorkerThread);
        }
        // draw under line
        if (danmaku.k != 0) {
            Paint underlinePaint = displayConfig.b(danmaku);
            // The underline sits displayConfig.h above the bottom of the measured height and spans
            // the full width.
            float underlineY = topOffset + danmaku.q - displayConfig.h;
            canvas.drawLine(leftOffset, underlineY, leftOffset + danmaku.p, underlineY, underlinePaint);
        }
    }
}
