package com.bralefen.live.leave

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.android.parcel.Parcelize

/**
 * One retained live room of the leave screen (an entry of /retain/feed): the room's feed, its
 * author and the relay signature the player needs. Every part may be missing.
 */
@Keep
@Parcelize
data class SaveLiveFeedInfo(
    val feed: FeedDetail?,
    val author: AuthorInfo?,
    val relay: RelayInfo?
) : Parcelable
