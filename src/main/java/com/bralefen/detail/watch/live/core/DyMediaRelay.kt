/*
 * Parcelable relay holding usign. It counts as valid only when usign is non-empty.
 */
package com.bralefen.detail.watch.live.core

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class DyMediaRelay(
    val usign: String,
) : Parcelable {
    val validate: Boolean
        get() = usign.isNotEmpty()
}
