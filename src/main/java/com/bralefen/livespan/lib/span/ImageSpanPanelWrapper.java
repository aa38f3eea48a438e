/*
 * Draws a live span as an image that is chosen again on every call: the bitmap cached under
 * spanImp.getImageUrl(spanBean) when the cache holds one, otherwise the span's own drawable. The
 * inner span reads the wrapper's spanImp, spanBean and shared paint. That paint is reset for each
 * text entry and nothing here restores it, so each draw starts from the last entry's settings.
 * getSize and draw each query the cache separately, so they can pick different sources if the
 * cache fills between layout and drawing.
 */
package com.bralefen.livespan.lib.span;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;

import androidx.annotation.RequiresApi;

import com.engine.imageloader.LiveSpanBitmapCache;
import com.bralefen.env.AppEnvLite;
import com.bralefen.livespan.lib.base.SpanBean;
import com.bralefen.livespan.lib.base.SpanImp;
import com.bralefen.utils.DisplayUtils;

/**
 * Wraps an image span that it draws and sizes itself when spanImp.isDrawnByWrapper() is true;
 * otherwise both are handed to spanImp. Text entries from spanImp.getTextParams(spanBean) are drawn over the
 * image.
 */
public class ImageSpanPanelWrapper {
    private LiveVerticalImageSpan verticalSpan;
    private Paint paint;
    private SpanImp spanImp;
    private float density = DisplayUtils.dpToPxFloat(AppEnvLite.getContext(), 1f);
    private int alignment = DynamicDrawableSpan.ALIGN_BOTTOM;
    private SpanBean spanBean;
    /**
     * Written by getSize on each call; true only when a cached bitmap exists for the URL and its
     * size was read without an exception.
     */
    private boolean bitmapReady = false;
    /**
     * Written by draw; true only after the cached bitmap was drawn without throwing.
     */
    private boolean bitmapDrawn = false;

    @RequiresApi(api = Build.VERSION_CODES.CUPCAKE)
    public ImageSpanPanelWrapper(Drawable drawable, SpanImp spanImp, SpanBean spanBean) {
       this.spanImp=spanImp;
        this.spanBean=spanBean;
        initPaint();
        verticalSpan = new LiveVerticalImageSpan(drawable);
    }

    /**
     * The null check makes repeat calls no-ops. Each text entry later overwrites the colour, size
     * and typeface.
     */
    private void initPaint() {
        if (paint == null) {
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(Color.WHITE);
            paint.setDither(true);
            paint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }
    }

    /**
     * Both constructors create this span, so the result is never null.
     */
    public LiveVerticalImageSpan getVerticalSpan() {
        return verticalSpan;
    }

    @RequiresApi(api = Build.VERSION_CODES.DONUT)
    public ImageSpanPanelWrapper(Bitmap bitmap, SpanImp spanImp, SpanBean spanBean) {
     this.spanImp=spanImp;
        this.spanBean=spanBean;
        initPaint();
        verticalSpan = new LiveVerticalImageSpan(bitmap);
    }

    public class LiveVerticalImageSpan extends ImageSpan {
        @RequiresApi(api = Build.VERSION_CODES.CUPCAKE)
        public LiveVerticalImageSpan(Drawable drawable) {
            super(drawable, ALIGN_BOTTOM);
        }

        @RequiresApi(api = Build.VERSION_CODES.DONUT)
        public LiveVerticalImageSpan(Bitmap b) {
            super(null, b);
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
            // When isDrawnByWrapper() is false, the whole draw is delegated and nothing below runs.
            if(!spanImp.isDrawnByWrapper()) {
                spanImp.draw(canvas, text, start, end, x, top, y, bottom, paint);
                return;
            }

            Drawable b = getDrawable();
            if (b != null) {
                canvas.save();
                Paint.FontMetricsInt fm = paint.getFontMetricsInt();
                // Centres the image on the midpoint of the font's ascent and descent around the
                // baseline. Example: y=100, ascent=-30, descent=8 gives (108+70)/2=89, and a
                // 40px-high drawable gives transY=69. The drawable's bounds are used even when a
                // bitmap is drawn.
                int transY = (y + fm.descent + y + fm.ascent) / 2 - b.getBounds().bottom / 2;
                // These start as the drawable's size and are replaced by the bitmap's size once it
                // is drawn. The text layout below centres within them.
                int bwidth = b.getBounds().right;
                int bheight = b.getBounds().bottom;
                if(spanImp.getDrawableParams(spanBean)!=null){
                    // offsetX only shifts the image here; getSize adds offsetX and offsetY to the
                    // width so the line keeps room for the shift.
                    canvas.translate(x + spanImp.getDrawableParams(spanBean).offsetX, transY);
                }else{
                    canvas.translate(x, transY);
                }
                if (TextUtils.isEmpty(spanImp.getImageUrl(spanBean))) {
                    b.draw(canvas);
                    bitmapDrawn = false;
                } else {
                    if (LiveSpanBitmapCache.getBitmap(spanImp.getImageUrl(spanBean)) != null) {
                        bitmapDrawn = false;
                        try {
                            canvas.drawBitmap(LiveSpanBitmapCache.getBitmap(spanImp.getImageUrl(spanBean)), 0, 0, ImageSpanPanelWrapper.this.paint);
                            bwidth = LiveSpanBitmapCache.getBitmap(spanImp.getImageUrl(spanBean)).getWidth();
                            bheight = LiveSpanBitmapCache.getBitmap(spanImp.getImageUrl(spanBean)).getHeight();
                            // The flag is set only after every cache call succeeds. If anything
                            // throws, the finally block draws the drawable instead, so an image is
                            // still drawn.
                            bitmapDrawn = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (!bitmapDrawn) {
                                b.draw(canvas);
                                bitmapDrawn = false;
                            }
                        }
                    } else {
                        b.draw(canvas);
                        bitmapDrawn = false;
                    }
                }
                if(spanImp.getTextParams(spanBean) != null && spanImp.getTextParams(spanBean).length >0){//文字
                    int acc =0;
                    if(spanImp.getDrawableParams(spanBean) != null){
                         acc = spanImp.getDrawableParams(spanBean).width;
                    }
                    for(int index =0;index<spanImp.getTextParams(spanBean).length;index++){
                        LiveVerticalImageSpanTextParmas parms = spanImp.getTextParams(spanBean)[index];
                        // Null entries and entries with empty text are skipped, not drawn.
                        if(parms == null || TextUtils.isEmpty(parms.text))
                            continue;
                        ImageSpanPanelWrapper.this.paint.setFakeBoldText(parms.fakeBold);
                        ImageSpanPanelWrapper.this.paint.setTextSize(parms.textSize);
                        ImageSpanPanelWrapper.this.paint.setColor(parms.color);
                        if (parms.typeface == null) {
                            ImageSpanPanelWrapper.this.paint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                        } else {
                            ImageSpanPanelWrapper.this.paint.setTypeface(parms.typeface);
                        }
                        Paint.FontMetricsInt fontMetrics = ImageSpanPanelWrapper.this.paint.getFontMetricsInt();
                        // Baseline that centres the glyph box vertically in bheight. Example:
                        // bheight=40, ascent=-10, descent=3 gives 20+6.5-3=23.5.
                        float baseLineBand = bheight/2.0f+(fontMetrics.descent-fontMetrics.ascent)/2.0f-fontMetrics.descent;
                        float xLength = ImageSpanPanelWrapper.this.paint.measureText(parms.text);
                        // Centres the text between leftRatio and (1 - rightRatio) of the image
                        // width. Example: bwidth=100, leftRatio=0.32, rightRatio=0, text 40px wide
                        // gives (100-32-0-40)/2+32=46, so the text spans 46..86.
                        float startX = (bwidth-bwidth*parms.leftRatio-bwidth*parms.rightRatio-xLength)/2+bwidth*parms.leftRatio;
                        canvas.drawText(parms.text,startX,baseLineBand,ImageSpanPanelWrapper.this.paint);
                    }
                }
                // Undoes the translate so later spans on the same canvas are not shifted.
                canvas.restore();

            }
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            if(!spanImp.isDrawnByWrapper()){
              return   spanImp.getSize(paint, text, start, end, fm);
            }
            if(TextUtils.isEmpty(spanImp.getImageUrl(spanBean))) {
                bitmapReady = false;
            } else {
                if(LiveSpanBitmapCache.getBitmap(spanImp.getImageUrl(spanBean)) != null) {
                    bitmapReady = true;
                } else {
                    bitmapReady = false;
                }
            }

            // If there is no drawable and no bitmap, the reported width is 0.
            Rect rect = new Rect(0, 0, 0, 0);
            try {
                if (!bitmapReady) {
                    Drawable drawable = getDrawable();
                    if (drawable != null) {
                        // getBounds returns the drawable's own Rect, so the writes to rect.right
                        // and rect.bottom below resize the drawable itself. draw later reads those
                        // bounds.
                        rect = drawable.getBounds();
                    }
                } else {
                    if(LiveSpanBitmapCache.getBitmap(spanImp.getImageUrl(spanBean)) != null) {
                        rect = new Rect(0, 0, LiveSpanBitmapCache.getBitmap(spanImp.getImageUrl(spanBean)).getWidth(), LiveSpanBitmapCache.getBitmap(spanImp.getImageUrl(spanBean)).getHeight());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                bitmapReady = false;
            } finally {
                // Covers the case where the bitmap read threw: the size falls back to the
                // drawable's bounds.
                if (!bitmapReady) {
                    Drawable drawable = getDrawable();
                    if (drawable != null) {
                        rect = drawable.getBounds();
                    }
                }
            }

            // The line metrics change only when the image is taller than the current line.
            // Example: paint top=-32 and bottom=8 give lineheight 40; a 60px image gives half=30
            // and quarter=10, so ascent=-40 and descent=20, which makes the line exactly 60px.
            if (fm != null) {
                Paint.FontMetricsInt pfm = paint.getFontMetricsInt();
                int lineheight = pfm.bottom - pfm.top;
                int halfheight = (rect.bottom - rect.top) / 2;
                int quarterline = lineheight / 4;
                int bottompadding = halfheight - quarterline;
                int toppadding = halfheight + quarterline;
                if (rect.bottom - rect.top > fm.bottom - fm.top) {
                    fm.top = fm.ascent = -toppadding;
                    fm.bottom = bottompadding;
                    fm.descent = bottompadding;
                }
            }
            if (bitmapReady) {
                if(spanImp.getDrawableParams(spanBean)!=null){
                    // Both offsetX and offsetY are added to the width.
                    return rect.right+spanImp.getDrawableParams(spanBean).offsetX+spanImp.getDrawableParams(spanBean).offsetY;
                }
            } else {
                if(spanImp.getDrawableParams(spanBean)!=null){
                    // With no cached bitmap, the params' width and height override the drawable's
                    // bounds.
                    rect.right = spanImp.getDrawableParams(spanBean).width;
                    rect.bottom = spanImp.getDrawableParams(spanBean).height;
                    return rect.right+spanImp.getDrawableParams(spanBean).offsetX+spanImp.getDrawableParams(spanBean).offsetY;
                }
            }
            // Reached only when spanImp.getDrawableParams(spanBean) is null.
            return rect.right;
        }
    }
}
