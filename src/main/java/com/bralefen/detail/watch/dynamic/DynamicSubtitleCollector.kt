/*
 * Shows a location value as the fragment's subtitle and hides the text view when the value is null
 * or empty.
 */
package com.bralefen.detail.watch.dynamic

import android.view.View
import com.bralefen.dynamicpublish.R
import com.bralefen.utils.StringUtils

class DynamicSubtitleCollector(private val fragment: NewDynamicDetailFragment) {
    suspend fun showSubtitle(value: String?) {
        fragment.infoText?.visibility =
            if (value.isNullOrEmpty()) View.GONE else View.VISIBLE
        // The text is set even while hidden, and a null value goes into the format string as it
        // is.
        fragment.infoText?.text =
            StringUtils.getString(R.string.dynamic_subtitle_format,value)
    }
}
