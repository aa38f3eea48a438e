/*
 * Describes one button entry by key and url, with an optional flag that disables it.
 */
package com.bralefen.h5plugin.bottom

import androidx.annotation.Keep

@Keep
data class BottomNativeBtnParamsItem(
    val key: String?,
    val url: String?,
    val disable: Boolean?
) {
    /**
     * A null disable counts as enabled, so only an explicit true blocks clicks.
     */
    val canClick: Boolean
        get() = disable == null || disable == false
}
