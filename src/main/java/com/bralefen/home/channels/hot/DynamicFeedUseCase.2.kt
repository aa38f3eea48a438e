package com.bralefen.home.channels.hot

import com.bralefen.bean.feed.BaseFeed

fun DynamicFeedParams.toFeedServiceParams(): DynamicFeedServiceParams {
    return DynamicFeedServiceParams(
        num, offset, scene, topicTag, author
    )
}


fun DynamicCollectionFeedParams.toCollectionServiceParams(): DynamicCollectionServiceParams {
    return DynamicCollectionServiceParams(
        num, offset, scene, collection_id
    )
}

/**
 * Keeps the order of toadd and drops feeds whose relateid already appears in origin; duplicates
 * within toadd stay. An empty origin returns toadd itself.
 */
fun <T : BaseFeed> excludeDuplicateFeeds(origin: List<String>, toadd: List<T>): List<T> {
    return if (origin.isEmpty()) {
        toadd
    } else {
        val set = HashSet<String>(origin)
        val list = ArrayList<T>(toadd.size)
        for (feed in toadd) {
            if (!set.contains(feed.relateid)) {
                list.add(feed)
            }
        }
        list
    }
}
