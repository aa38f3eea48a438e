package com.qihoo.qchatkit.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import androidx.core.content.ContextCompat;

import kotlin.text.MatchResult;

/**
 * Shows the bracketed emoji tags of a chat text (such as "[酷]") as their pictures: every known tag
 * of NewSmileUtils gets an image span; unknown bracketed text stays as it is.
 */
public class SmileUtils {

    /** Pictures at their own size. */
    public static Spannable getSmiledText(Context context, CharSequence text) {
        return getSmiledText(context, text, 0f);
    }

    /**
     * Pictures scaled to a square of textSize pixels when textSize is above 0. A null text gives
     * an empty result.
     */
    public static Spannable getSmiledText(Context context, CharSequence text, float textSize) {
        Spannable spannable = new SpannableString(text == null ? "" : text);
        for (MatchResult match : kotlin.sequences.SequencesKt.asIterable(
                NewSmileUtils.INSTANCE.getEmojiRegex().findAll(spannable, 0))) {
            int resId = NewSmileUtils.INSTANCE.getSmileResId(match.getValue());
            if (resId == -1) {
                continue;
            }
            Drawable drawable = ContextCompat.getDrawable(context, resId);
            if (drawable == null) {
                continue;
            }
            if (textSize > 0) {
                int size = Math.round(textSize);
                drawable.setBounds(0, 0, size, size);
            } else {
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            }
            int start = match.getRange().getFirst();
            spannable.setSpan(new ImageSpan(drawable), start, start + match.getValue().length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }
}
