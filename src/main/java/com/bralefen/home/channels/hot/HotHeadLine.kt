/*
 * Hot-list row carrying the headline entries that HotHeadLineComposeViewHolder renders.
 */
package com.bralefen.home.channels.hot

import com.bralefen.bean.feed.HeadLineFeed

data class HotHeadLine(val headLines: List<HeadLineFeed.HeadLineDataBean>) : HotItem()
