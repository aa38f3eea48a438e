package com.bralefen.live.leave

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.android.parcel.Parcelize

/**
 * One live that the leave-save list offers: its anchor, the live itself and the anchor's relay
 * signature. Every part may be missing.
 */
@Keep
@Parcelize
data class SaveLiveFeedInfo(
    val author: AuthorInfo?,
    val feed: FeedDetail?,
    val relay: RelayInfo?
) : Parcelable
