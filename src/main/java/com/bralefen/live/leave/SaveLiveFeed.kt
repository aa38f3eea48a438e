/*
 * Parcelable pairing of an optional label with an optional SaveLiveFeedInfo.
 */
package com.bralefen.live.leave

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.android.parcel.Parcelize

@Keep
@Parcelize
data class SaveLiveFeed(
    val label: String?,
    val feed: SaveLiveFeedInfo?
) : Parcelable
