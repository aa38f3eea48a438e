/*
 * Optional rank, type and name that a sub category carries as its room_source.
 */
package com.bralefen.bean.hjfeedcategory

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

@Parcelize
data class HjFeedCategoryRoomSource(
    val rank_name: String? = null,
    val type: String? = null,
    val name: String? = null
) : Parcelable
