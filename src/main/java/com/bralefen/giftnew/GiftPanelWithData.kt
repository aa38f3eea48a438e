/*
 * Groups an author, a feed and optional selection and live state into one immutable value that
 * @Parcelize makes writable to a Parcel.
 */
package com.bralefen.giftnew

import android.os.Parcelable

import com.bralefen.bean.AuchorBean

import kotlinx.parcelize.Parcelize

@Parcelize
data class GiftPanelWithData(
    val platform: Int,
    val source: Int,
    val author: AuchorBean,
    val simpleFeed: SimpleFeed,
    val liveState: LiveState?,
    val selectUid: String?,
    val selectGiftData: SelectGiftData?,
    val isProom: Boolean
) : Parcelable
