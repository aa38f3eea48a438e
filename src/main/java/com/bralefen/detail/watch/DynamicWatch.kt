package com.bralefen.detail.watch

import android.os.Parcelable
import com.bralefen.bean.feed.Image
import kotlinx.parcelize.Parcelize

/**
 * A dynamic (video or image post) in the watch list, built from a feed by toDynamicWatch and shown
 * by NewDynamicDetailFragment. Copies and equality cover every constructor field.
 */
@Parcelize
data class DynamicWatch(
    override val relateId: String,
    val type: Int,
    val authorId: String?,
    val authorNick: String?,
    val verifiedName: String?,
    val authorIcon: String?,
    val videoUrl: String?,
    val images: List<Image>,
    val image: String?,
    val short_title: String?,
    val publish_unix_time: Long,
    val mentions: List<String>?,
    val tjDot: String,
    val simplePreview: Boolean = false,
    val showGoLive: Boolean = false,
    override val id: Long = 0,
    val isFullScreen: Boolean = false,
    val isLastItem: Boolean = false,
    val versionId: Long = 0,
) : WatchItem(relateId, id), Parcelable {
    /**
     * Returns a new copy with only simplePreview changed.
     */
    override fun togglePre(isPre: Boolean): WatchItem = copy(simplePreview = isPre)
}
