package com.bralefen.livespan.lib.base;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bralefen.livespan.lib.span.LiveVerticalImageSpanTextParmas;
import com.bralefen.livespan.lib.spanbean.LiveImageSpanDrawableParmas;

/**
 * One setting of a chat-line span builder: what it draws for a span bean (texts, an image and its
 * placement). index is the setting's place in its builder, -1 until it is added.
 */
public abstract class SpanImp {

    public int index = -1;

    /** The span bean this setting draws for, where a setting keeps one. */
    protected SpanBean spanBean;

    public void setIndex(int index) {
        this.index = index;
    }

    /** The texts this setting draws for the bean (none: an empty array). */
    public abstract LiveVerticalImageSpanTextParmas[] getTextParams(SpanBean spanBean);

    public abstract Drawable getDrawable(SpanBean spanBean);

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

    public abstract Bitmap getBitmap(SpanBean spanBean);

    /** Offset and size of the drawn image, or null for none. */
    public abstract LiveImageSpanDrawableParmas getDrawableParams(SpanBean spanBean);
}
