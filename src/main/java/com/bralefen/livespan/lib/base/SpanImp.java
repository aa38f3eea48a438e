package com.bralefen.livespan.lib.base;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;

import com.engine.imageloader.LiveSpanBitmapCache;
import com.bralefen.livespan.lib.span.ImageSpanPanelWrapper;
import com.bralefen.livespan.lib.span.LiveVerticalImageSpanTextParmas;
import com.bralefen.livespan.lib.spanbean.DrawaSpanControllerBean;
import com.bralefen.livespan.lib.spanbean.LiveImageSpanDrawableParmas;
import com.bralefen.livespan.lib.wrapper.SpanMarkParams;

/**
 * One setting of a chat-line span builder: what it draws for a span bean (texts, an image and its
 * placement). index is the setting's place in its builder, -1 until it is added.
 */
public abstract class SpanImp {

    public int index = -1;

    /** Placeholder character that an image span is laid over. */
    static final String IMAGE_PLACEHOLDER = "\uFFFC";

    /** The span bean this setting draws for, where a setting keeps one. */
    protected SpanBean spanBean;

    /** The bean of the last apply, read by settings whose size depends on it. */
    protected SpanBean currentSpanBean;

    /** A bitmap the setting keeps for itself, drawn before any cache lookup (none by default). */
    protected Bitmap cachedBitmap;

    public SpanImp setIndex(int index) {
        this.index = index;
        return this;
    }

    /** The texts this setting draws for the bean (none: an empty array). */
    public abstract LiveVerticalImageSpanTextParmas[] getTextParams(SpanBean spanBean);

    /** The drawable of the span; by default the setting's default drawable. */
    public Drawable getDrawable(SpanBean spanBean) {
        return getDefaultDrawable(spanBean);
    }

    /**
     * The drawable shown while no bitmap of the image url is kept: for a setting with an image
     * url, an empty one of the image's size that holds its place; else none.
     */
    public Drawable getDefaultDrawable(SpanBean spanBean) {
        LiveImageSpanDrawableParmas params = getDrawableParams(spanBean);
        if (!hasImage(spanBean) || params == null) {
            return null;
        }
        Drawable drawable = new ColorDrawable(Color.TRANSPARENT);
        drawable.setBounds(0, 0, Math.max(params.width, 0), Math.max(params.height, 0));
        return drawable;
    }

    /** Url of the span's image, kept by LiveSpanBitmapCache (none by default). */
    public String getImageUrl(SpanBean spanBean) {
        return null;
    }

    /** Whether the span's image comes from an url. */
    public boolean hasImage(SpanBean spanBean) {
        return !TextUtils.isEmpty(getImageUrl(spanBean));
    }

    /**
     * Whether the bean holds what this setting shows as text; by default, whether the setting
     * gives any text for it.
     */
    public boolean hasText(SpanBean spanBean) {
        LiveVerticalImageSpanTextParmas[] params = getTextParams(spanBean);
        return params != null && params.length > 0;
    }

    /** Whether the setting draws anything for the bean (by default it does). */
    public boolean shouldShow(SpanBean spanBean) {
        return true;
    }

    /** Whether the builder leaves this setting out for the bean (by default it does not). */
    public boolean shouldSkip(SpanBean spanBean) {
        return false;
    }

    /** Whether taps on the span reach the setting (by default they do not). */
    public boolean isClickable(SpanBean spanBean) {
        return false;
    }

    /** Width of the drawn image in px (0: none). */
    public int getWidth() {
        return 0;
    }

    /** Width the span takes in the line in px, its image and the space beside it. */
    public int getSpanWidth() {
        return getWidth();
    }

    public abstract Bitmap getBitmap(SpanBean spanBean);

    /** Offset and size of the drawn image, or null for none. */
    public abstract LiveImageSpanDrawableParmas getDrawableParams(SpanBean spanBean);

    /**
     * Whether ImageSpanPanelWrapper draws and sizes the span itself (image, then texts); when
     * false it hands both to draw and getSize. Every setting of the tree is drawn by the wrapper.
     */
    public boolean isDrawnByWrapper() {
        return true;
    }

    /** The setting's own drawing of its span, when isDrawnByWrapper() is false (none by default). */
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
    }

    /** The setting's own size of its span, when isDrawnByWrapper() is false. */
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        return getSpanWidth();
    }

    /**
     * Appends this setting's image span for the bean to a line's text and marks its index, unless
     * it is skipped or shows nothing for the bean. An url image not yet kept is fetched, so a
     * later draw of the line finds it; until then the drawable holds its place.
     */
    public void apply(SpannableStringBuilder spannable, SpanMarkParams markParams, SpanBean spanBean,
                      DrawaSpanControllerBean drawController) {
        if (spanBean == null || shouldSkip(spanBean) || !shouldShow(spanBean)) {
            return;
        }
        currentSpanBean = spanBean;
        if (hasImage(spanBean)) {
            LiveSpanBitmapCache.getOrDownloadSpannableBitmap(getImageUrl(spanBean));
        }
        ImageSpanPanelWrapper wrapper;
        Bitmap bitmap = getBitmap(spanBean);
        Drawable drawable = bitmap == null ? getDrawable(spanBean) : null;
        if (bitmap != null) {
            wrapper = new ImageSpanPanelWrapper(bitmap, this, spanBean);
        } else if (drawable != null) {
            wrapper = new ImageSpanPanelWrapper(drawable, this, spanBean);
        } else {
            return;
        }
        int start = spannable.length();
        spannable.append(IMAGE_PLACEHOLDER);
        spannable.setSpan(wrapper.getVerticalSpan(), start, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        markParams.mark(1 << index);
    }
}
