/*
 * Converts feed beans into watch items and picks the key used to remove duplicate items from a
 * list.
 */
@file:JvmName("WatchItemKt")

package com.bralefen.detail.watch

import com.bralefen.bean.feed.BaseFocusFeed
import com.bralefen.bean.feed.ImageFeed
import com.bralefen.bean.feed.LiveFeed
import com.bralefen.bean.feed.VideoFeed

/**
 * Only a VideoFeed supplies a video URL and only an ImageFeed its images; any other feed gets an
 * empty string or an empty list.
 */
fun BaseFocusFeed.toDynamicWatch(simplePre: Boolean = false, showGoLive: Boolean = false, id: Long = 0L): DynamicWatch {
    return DynamicWatch(
        relateid, type, author.uid, author.nickname, author.verifiedName, author.avatar,
        if (this is VideoFeed) mp4 else "", (this as? ImageFeed)?.images ?: emptyList(),
        image, short_title, publish_unix_time, mentions,
        newTjDot?.content ?: "", simplePre, showGoLive, id
    )
}

/**
 * The live part is built with simplePre false and goBackPre true, and the sub video with simplePre
 * and showGoLive both true; all three items share one id.
 */
fun LiveFeed.toLiveDynamicWatch(
    subVideo: BaseFocusFeed,
    simplePre: Boolean,
    goBackPre: Boolean,
    noFilter: Boolean,
    id: Long,
) = LiveDynamicWatch(
    relateid, toLiveWatch(simplePre = false, goBackPre = true, noFilter = noFilter, id = id),
    subVideo.toDynamicWatch(simplePre = true, showGoLive = true, id = id), id
)

fun LiveFeed.toLiveWatch(simplePre: Boolean = false, goBackPre: Boolean = false, noFilter: Boolean = false, id: Long = 0L) =
    LiveWatch(
        relateid, sn ?: "", pull_url, encode, relay?.channel ?: "", relay?.usign ?: "",
        authorId ?: "", image ?: "", simplePre, this, firstSource, goBackPre, noFilter,
        id, isPRoom, tjdot ?: "", rankNum, trace, corner_upper_half_id,
        corner_left_id
    )

/**
 * A live item with noFilter set is its own key, so it survives even if another item has the same
 * relateId; other live items collapse by relateId, and non-live items are keyed by themselves.
 */
fun getDedupKey(item: WatchItem): Any = if (item is LiveWatch) {
    if (item.noFilter) {
        item
    } else {
        item.relateId
    }
} else {
    item
}
