package com.bralefen.monitor

import com.bralefen.bean.feed.LiveFeed

/**
 * The report parameters of a watched feed (relateId, liveType, authorUid, proomId, uid), the same
 * set that CpuInfo reports.
 */
internal fun monitorParams(feed: LiveFeed, isLink: Boolean): MutableMap<String, String> =
    CpuInfo(0, isLink, feed.relateid, feed.publicroom, feed.authorId).toParams()
