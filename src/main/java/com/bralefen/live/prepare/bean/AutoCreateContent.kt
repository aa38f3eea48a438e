/*
 * Holds one text value, defaulting to an empty string when omitted.
 */
package com.bralefen.live.prepare.bean

import androidx.annotation.Keep

@Keep
data class AutoCreateContent(
    val content: String = ""
)
