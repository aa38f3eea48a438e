package com.bralefen.livespan.lib.manager;

import android.content.Context;

import com.bralefen.livespan.lib.span.LiveVerticalImageSpanTextParmas;

/**
 * Builds the parts of the live image spans that span settings share.
 */
public class ImageSpanManager {

    /**
     * Style of a text drawn over an image span: the text, its color and size (dp), and the share
     * of the image width kept free left and right of it; plain weight and the default typeface.
     */
    public static LiveVerticalImageSpanTextParmas createTextParams(Context context, String text, int color,
                                                                   float textSize, float leftRatio, float rightRatio) {
        return new LiveVerticalImageSpanTextParmas(context, text, color, textSize, false, leftRatio, rightRatio, null);
    }
}
