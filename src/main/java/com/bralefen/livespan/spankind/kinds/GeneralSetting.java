/*
 * Provides a span kind that contributes nothing: it reports no text and gives no drawable, bitmap
 * or drawable parameters, and its text parameters are an empty array.
 */
package com.bralefen.livespan.spankind.kinds;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bralefen.livespan.lib.base.SpanBean;
import com.bralefen.livespan.lib.base.SpanImp;
import com.bralefen.livespan.lib.span.LiveVerticalImageSpanTextParmas;
import com.bralefen.livespan.lib.spanbean.LiveImageSpanDrawableParmas;

/**
 * Description: 最基本的实现
 */

public class GeneralSetting extends SpanImp {
    /**
     * Returns a zero-length array rather than null, unlike the other getters here.
     */
    @Override
    public LiveVerticalImageSpanTextParmas[] getTextParams(SpanBean spanBean) {
        return new LiveVerticalImageSpanTextParmas[0];
    }

    @Override
    public Drawable getDrawable(SpanBean spanBean) {
        return null;
    }

    @Override
    public boolean hasText(SpanBean spanBean) {
        return false;
    }

    @Override
    public Bitmap getBitmap(SpanBean spanBean) {
        return null;
    }

    @Override
    public LiveImageSpanDrawableParmas getDrawableParams(SpanBean spanBean) {
        return null;
    }
}
