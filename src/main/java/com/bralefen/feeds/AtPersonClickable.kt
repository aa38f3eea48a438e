package com.bralefen.feeds

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

/**
 * Makes the "@name" mentions and "#tag#" topics of a dynamic's text clickable, in the given
 * colour; a click goes to the [OnClickSpan] with the mention or tag text.
 */
object AtPersonClickable {

    interface OnClickSpan {
        fun onClickSpan(widget: View, text: String)
    }

    private val pattern = Regex("@[^\\s@#]+|#[^#]+#")

    /**
     * [emoji] and [info] are the dynamic's emoji and mention lists; a mention shows only when
     * [info] names it (or is empty).
     */
    fun processAtPersonAndTagClickable(
        text: String,
        emoji: List<String>,
        info: List<String>,
        color: Int,
        listener: OnClickSpan?
    ): SpannableStringBuilder {
        val builder = SpannableStringBuilder(text)
        pattern.findAll(text).forEach { match ->
            val value = match.value
            if (value.startsWith("@") && info.isNotEmpty() && info.none { it.contains(value.substring(1)) }) {
                return@forEach
            }
            builder.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    listener?.onClickSpan(widget, value)
                }

                override fun updateDrawState(ds: TextPaint) {
                    ds.color = color
                    ds.isUnderlineText = false
                }
            }, match.range.first, match.range.last + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return builder
    }
}
