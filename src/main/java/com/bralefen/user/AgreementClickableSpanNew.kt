/*
 * A clickable text span that paints its text in the given color and, when tapped with a non-empty
 * url, builds an H5Inner from that url, sets its flag to false and jumps.
 */
package com.bralefen.user

import android.text.TextPaint
import android.text.TextUtils
import android.text.style.ClickableSpan
import android.view.View
import androidx.annotation.ColorInt
import com.bralefen.utils.JumpUtils.H5Inner

class AgreementClickableSpanNew(@ColorInt private val textColor: Int, private val linkUrl: String) : ClickableSpan() {
    override fun onClick(widget: View) {
        if (TextUtils.isEmpty(linkUrl)) {
            return
        }
        val inner = H5Inner.fromUrl(linkUrl)
        inner.setFlag(false)
        inner.jump()
    }

    override fun updateDrawState(ds: TextPaint) {
        // Not calling super leaves out ClickableSpan's default link color and underline, so only
        // textColor is applied.
        ds.color = textColor
    }
}
