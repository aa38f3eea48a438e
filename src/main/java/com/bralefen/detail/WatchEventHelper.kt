package com.bralefen.detail

import com.bralefen.bean.feed.BaseFeed
import com.bralefen.bean.feed.LiveFeed
import com.bralefen.finder.event.LiveRoomCommonEventData
import java.util.UUID

/**
 * Builds the common data that the watch page's analytics events carry about the room, under one
 * request id per helper. A list page records the feed a live is opened from (recordWatch, on the
 * shared instance); the room's data then takes the source and rank from that record when its own
 * feed has none.
 */
class WatchEventHelper {

    private val requestId: String = UUID.randomUUID().toString()

    fun getRequestId(): String? = requestId

    /**
     * The room's data; the follow state of the host is included only with withFollow.
     */
    fun buildCommonEventData(feed: LiveFeed?, withFollow: Boolean): LiveRoomCommonEventData {
        val recorded = feed?.relateid?.let { synchronized(recordedSources) { recordedSources[it] } }
        val referer = feed?.firstSource?.takeUnless { it.isEmpty() } ?: recorded?.firstSource ?: ""
        val rankNum = if (feed != null && feed.rankNum > 0) feed.rankNum else recorded?.rankNum ?: -1
        return LiveRoomCommonEventData(
            liveId = feed?.relateid,
            anchorId = feed?.author?.uid,
            referer = referer,
            rankNum = rankNum,
            posLabel = feed?.corner_left,
            posUrl = feed?.corner_upper_half,
            followed = withFollow && feed?.author?.followed == true,
        )
    }

    fun buildEventData(feed: LiveFeed?): LiveRoomCommonEventData? =
        feed?.let { buildCommonEventData(it, true) }

    /**
     * Remembers where the live of this feed was opened from (its source and rank in the list).
     */
    fun recordWatch(feed: BaseFeed?) {
        val relateId = feed?.relateid ?: return
        if (relateId.isEmpty()) {
            return
        }
        synchronized(recordedSources) {
            recordedSources[relateId] = RecordedSource(feed.firstSource, feed.rankNum)
            while (recordedSources.size > MAX_RECORDS) {
                recordedSources.remove(recordedSources.keys.first())
            }
        }
    }

    private class RecordedSource(val firstSource: String?, val rankNum: Int)

    companion object {
        private const val MAX_RECORDS = 50

        /**
         * Shared by every helper, so a room finds what the list page recorded.
         */
        private val recordedSources = LinkedHashMap<String, RecordedSource>()

        private val instance = WatchEventHelper()

        @JvmStatic
        fun getInstance(): WatchEventHelper = instance
    }
}
