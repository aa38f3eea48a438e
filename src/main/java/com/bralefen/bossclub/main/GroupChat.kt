/*
 * Parcelable group chat state. status holds one of the STATUS constants, and a gid of
 * GROUP_NOT_EXIST means there is no group.
 */
package com.bralefen.bossclub.main

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class GroupChat(val status: Int, val gid: Long, val avatar: String?) : Parcelable {

    /**
     * This is a body property, so Parcelize does not store it and recomputes it from gid.
     */
    val exists: Boolean = gid != GROUP_NOT_EXIST
    companion object {
        const val STATUS_NOT_APPLY = 1
        const val STATUS_APPLIED = 2
        const val STATUS_IS_IN = 3
        const val GROUP_NOT_EXIST = 0L
    }
}
