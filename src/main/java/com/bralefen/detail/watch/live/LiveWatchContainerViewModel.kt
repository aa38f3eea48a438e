package com.bralefen.detail.watch.live

import com.bralefen.bean.feed.LiveFeed

/**
 * True when the ext data has any pk info, pkStatus is set, or pkId is non-empty.
 */
fun LiveFeed.hasPk() : Boolean {
    val hasPkExt = feed_ext?.pk_info?.isNotEmpty() == true
    val hasPkBase = pkStatus != null || !pkId.isNullOrEmpty()
    return hasPkExt || hasPkBase
}
