/*
 * Parcelable watch item that pairs a live watch and a dynamic watch under one relateId and id.
 */
package com.bralefen.detail.watch

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class LiveDynamicWatch(
    override val relateId: String,
    val liveWatch: LiveWatch,
    val dynamicWatch: DynamicWatch,
    override val id: Long,
    val versionId: Long = 0
) : WatchItem(relateId = relateId, id = id), Parcelable {

    /**
     * Ignores isPre and returns this same instance.
     */
    override fun togglePre(isPre: Boolean): WatchItem {
        return this
    }
}
