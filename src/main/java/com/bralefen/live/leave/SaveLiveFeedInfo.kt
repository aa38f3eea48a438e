package com.bralefen.live.leave

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.android.parcel.Parcelize

/**
<<<<<<< HEAD
 * One live that the leave-save list offers: its anchor, the live itself and the anchor's relay
 * signature. Every part may be missing.
=======
 * One retained live room of the leave screen (an entry of /retain/feed): the room's feed, its
 * author and the relay signature the player needs. Every part may be missing.
>>>>>>> e2b142bd30df540e90f9cadb58dd65c9632d912f
 */
@Keep
@Parcelize
data class SaveLiveFeedInfo(
<<<<<<< HEAD
    val author: AuthorInfo?,
    val feed: FeedDetail?,
=======
    val feed: FeedDetail?,
    val author: AuthorInfo?,
>>>>>>> e2b142bd30df540e90f9cadb58dd65c9632d912f
    val relay: RelayInfo?
) : Parcelable
