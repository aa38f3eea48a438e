package com.bralefen.livespan.lib.wrapper;

import com.bralefen.livespan.lib.base.SpanBean;

/**
 * Builds the styled text of a chat line from its span beans (SpanBuilderImp and SpanArrayWrapper
 * are the implementations).
 */
public interface BaseSpannableImp {

    /** Adds the spans that this builder's settings make from one bean's data to the text. */
    void applySpans(SpanBean spanBean);
}
