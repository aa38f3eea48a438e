package com.bralefen.feed.list

import android.text.SpannableString
import android.text.Spanned
import android.text.style.RelativeSizeSpan
import com.bralefen.utils.NumberUtils

/**
 * The heat of a feed as shown on its cover: the count as it is up to 9999, then in units of ten
 * thousand with one decimal ("1.2万"). [prefixRatio] sizes the number and [suffiRatio] the unit
 * relative to the text around them; at 1 (the default) nothing is resized.
 */
@JvmOverloads
fun formatHeat(heat: Long, prefixRatio: Float = 1f, suffiRatio: Float = 1f): CharSequence {
    val text = NumberUtils.formatCountLong(heat)
    val unitStart = text.indexOfFirst { !it.isDigit() && it != '.' }.let { if (it < 0) text.length else it }
    if (prefixRatio == 1f && suffiRatio == 1f) return text
    val spannable = SpannableString(text)
    if (prefixRatio != 1f && unitStart > 0) {
        spannable.setSpan(RelativeSizeSpan(prefixRatio), 0, unitStart, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
    if (suffiRatio != 1f && unitStart < text.length) {
        spannable.setSpan(RelativeSizeSpan(suffiRatio), unitStart, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
    return spannable
}

/** A count as a card shows it: as it is up to 9999, then in units of ten thousand ("1.2万"). */
fun Long.toDisplayText(): String = NumberUtils.formatCountLong(this)
