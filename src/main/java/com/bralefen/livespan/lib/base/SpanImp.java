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

    public void setIndex(int index) {
        this.index = index;
    }

    /** The texts this setting draws for the bean (none: an empty array). */
    public abstract LiveVerticalImageSpanTextParmas[] getTextParams(SpanBean spanBean);

    public abstract Drawable getDrawable(SpanBean spanBean);

    /** Whether the bean holds what this setting shows as text. */
    public abstract boolean hasText(SpanBean spanBean);

    public abstract Bitmap getBitmap(SpanBean spanBean);

    /** Offset and size of the drawn image, or null for none. */
    public abstract LiveImageSpanDrawableParmas getDrawableParams(SpanBean spanBean);
}
