/*
 * Parcelable description of one media stream. Its key compares only sn and relay, so values that
 * differ in pullUrl or encode share a key.
 */
package com.bralefen.detail.watch.live.core

import android.os.Parcelable
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize

@Parcelize
data class DyMediaInfo(
    val sn: String,
    val pullUrl: String?,
    val encode: String?,
    val relay: DyMediaRelay
) : Parcelable {
    /**
     * This is not written to the parcel, so it is rebuilt lazily after the object is restored.
     */
    @IgnoredOnParcel
    val keyOfDyMediaInfo by lazy { DyMediaInfoKey(sn, relay) }

    val validate: Boolean
        get() = sn.isNotEmpty()
}
