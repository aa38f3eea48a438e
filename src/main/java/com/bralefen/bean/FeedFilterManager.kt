/*
 * Stamps source labels and a 1-based rankNum onto the LiveFeed entries inside home feed slots, and
 * reports exposure for them. extractLiveFeed flattens each slot type into the LiveFeeds it shows,
 * and addSourceAndRankNumToFeed numbers that flattened sequence in one pass. injectLiveFeed walks
 * slots one by one, keeping a running position that ActivityBannerFeed slots do not advance, and
 * returns the last rank it saw so a later page can continue from it. All labels are written in
 * place on the feed objects themselves.
 */
package com.bralefen.bean

import com.bralefen.bean.feed.BandstandListLiveFeed
import com.bralefen.bean.feed.BaseFeed
import com.bralefen.bean.feed.DispatchChannelFeed
import com.bralefen.bean.feed.FeedFilter
import com.bralefen.bean.feed.LiveFeed
import com.bralefen.bean.feed.PalRoomListLiveFeed
import com.bralefen.bean.feed.PartyRoomFeed
import com.bralefen.bean.feed.PkFeed2024
import com.bralefen.bean.feed.PopularPartyListLiveFeed
import com.bralefen.bean.feed.TopCarouselFeed
import com.bralefen.bean.feed.VoiceRoomFeed2026
import com.bralefen.staggeredfeed.sub.feed2.reportFeedExposure

/**
 * 过滤并为feed添加来源、rankNum等属性
 * @param firstSource 页面来源
 * @param secondSource 模块来源
 */
fun List<BaseFeed>.addSourceAndRankNumToFeed(firstSource: String, secondSource: String? = "") {
    //只处理【除活动banner】以外的直播间、房间构成的数据
    filter { ((it.filterLiveFeed() && it !is ActivityBannerFeed) || it is VoiceRoomFeed2026) }
        .flatMap { it.extractLiveFeed() }
        .forEachIndexed { index, liveFeed ->
            liveFeed.firstSource = firstSource
            // A null module source is stored as an empty string, so secondSource is never null
            // after this pass.
            liveFeed.secondSource = secondSource ?: ""
            // Ranks run over the flattened list, not the slots: with a LiveFeed A, a PartyRoomFeed
            // holding two LiveFeeds, then LiveFeed B, the ranks become 1, 2, 3, 4.
            liveFeed.rankNum = index + 1
        }
}

/**
 * Reports exposure only for LiveFeeds shown in the slot; any other slot type reports nothing.
 */
fun BaseFeed.exposure() {
    when (this) {
        is LiveFeed -> {
            reportFeedExposure(this)
        }

        is TopCarouselFeed -> {
            // Only the first carousel entry is reported, and only if it is a LiveFeed; later
            // entries are skipped.
            val inner = carouselFeeds?.firstOrNull()
            if (inner is LiveFeed) {
                reportFeedExposure(inner)
            }
        }

        is DispatchChannelFeed -> {
            // As with TopCarouselFeed, only a leading LiveFeed counts; a non-live first topic
            // means no report at all.
            val inner = topicFeeds.firstOrNull()
            if (inner is LiveFeed) {
                reportFeedExposure(inner)
            }
        }

        is PkFeed2024 -> {
            // Unlike the single-entry carousels above, every LiveFeed in a PK carousel is
            // reported, and non-live entries are skipped.
            carousel_feeds?.filterIsInstance<LiveFeed>()?.forEach { reportFeedExposure(it) }
        }

        is VoiceRoomFeed2026 -> {
            // 主feed算1个：若有轮播，取轮播里前两个直播间算“2个12号坑位”；若无轮播，该坑不算直播位
            this.extractVoiceRoomFeed2026LiveFeeds().forEach { reportFeedExposure(it) }
        }
    }
}

/**
 * 从 Home Feed 中提取基础直播feed（1个主feed坑位上的所有“要填充数据的展示 feed”）
 */
fun BaseFeed.extractLiveFeed(): List<LiveFeed> {
    // Container types yield their live entries in order, a null list gives an empty result, and
    // banners and unknown types contribute no live positions.
    return when (this) {
        is LiveFeed -> listOf(this)
        is PartyRoomFeed -> liveFeeds ?: emptyList()
        is BandstandListLiveFeed -> feed_data ?: emptyList()
        is PalRoomListLiveFeed -> feed_data ?: emptyList()
        is PopularPartyListLiveFeed -> feed_data?.filterIsInstance<LiveFeed>() ?: emptyList()
        is TopCarouselFeed -> carouselFeeds?.filterIsInstance<LiveFeed>() ?: emptyList()
        is DispatchChannelFeed -> topicFeeds?.filterIsInstance<LiveFeed>() ?: emptyList()
        is ActivityBannerFeed -> emptyList()
        is RecommendFocusFeed-> recommends?.filterIsInstance<LiveFeed>()?:emptyList()
        is PkFeed2024-> carousel_feeds?.filterIsInstance<LiveFeed>()?:emptyList()
        is VoiceRoomFeed2026 -> this.extractVoiceRoomFeed2026LiveFeeds()
        else -> emptyList()
    }
}

/** 12号坑位2026：直播间轮播里取前两个 LiveFeed 才有效，否则不算直播位 */
fun VoiceRoomFeed2026.extractVoiceRoomFeed2026LiveFeeds(): List<LiveFeed> {
    // The pair rule: carousel [Live1, Other, Live2, Live3] gives [Live1, Live2], while a carousel
    // with only one LiveFeed gives an empty list.
    return carousel_feeds?.filterIsInstance<LiveFeed>()?.take(2)?.takeIf { it.size == 2 } ?: emptyList()
}

/**
 * 注入来源、位置等字段
 * ActivityBannerFeed不占位置，其后feed的rankNum需要减去之前出现过的ActivityBannerFeed个数
 * @param firstSource 页面名称
 * @return rankNum
 */
fun Iterable<FeedFilter?>.injectLiveFeed(
    firstSource: String?,
    secondSource: String? = "",
    thirdSource: String? = "",
    baseRankNum: Int = 0
): Int {
    // Returned at the end; if no element passes the filter, the caller gets baseRankNum back
    // unchanged.
    var rankNum = baseRankNum

    /**
     * 统计ActivityBannerFeed出现的次数，计算rankNum时减掉次数
     */
    var accumulateBannerCount = 0

    // Nulls and elements failing filterLiveFeed are dropped first, so index counts only kept
    // elements and dropped ones never take a rank.
    filter { it?.filterLiveFeed() == true }
        .forEachIndexed { index, element ->
            when (element) {
                is LiveFeed -> {
                    element.apply {
                        this.firstSource = firstSource
                        this.secondSource = secondSource
                        // A null or empty thirdSource argument keeps the feed's existing value
                        // instead of overwriting it.
                        this.thirdSource = thirdSource.takeIf { it.isNullOrEmpty().not() }
                            ?: this.thirdSource
                        // With baseRankNum 10 and kept elements [banner, LiveFeed], the LiveFeed
                        // has index 1 and one banner before it, so its rank is 10 + 1 + 1 - 1 =
                        // 11.
                        this.rankNum = baseRankNum + index + 1 - accumulateBannerCount
                    }
                    rankNum = element.rankNum
                }

                is PartyRoomFeed -> {
                    element.liveFeeds.filterIsInstance<LiveFeed>().forEachIndexed { i, feed ->
                        feed.firstSource = firstSource
                        feed.secondSource = secondSource
                        // This assigns the container's own thirdSource, not that of each inner
                        // feed, and repeats for every inner feed.
                        element.thirdSource = thirdSource.takeIf { it.isNullOrEmpty().not() }
                            ?: element.thirdSource
                        // Inner feeds are numbered from baseRankNum by their own index i,
                        // independent of the container's position in the list.
                        feed.rankNum = baseRankNum + i + 1
                        // The running value takes the container's own rankNum, which this function
                        // does not assign.
                        rankNum = element.rankNum
                    }
                }

                is BandstandListLiveFeed -> {
                    element.feed_data.filterIsInstance<LiveFeed>().forEachIndexed { i, feed ->
                        feed.firstSource = firstSource
                        feed.secondSource = secondSource
                        element.thirdSource = thirdSource.takeIf { it.isNullOrEmpty().not() }
                            ?: element.thirdSource
                        feed.rankNum = baseRankNum + i + 1
                        rankNum = element.rankNum
                    }
                }

                is PalRoomListLiveFeed -> {
                    element.feed_data.filterIsInstance<LiveFeed>().forEachIndexed { i, feed ->
                        feed.firstSource = firstSource
                        feed.secondSource = secondSource
                        element.thirdSource = thirdSource.takeIf { it.isNullOrEmpty().not() }
                            ?: element.thirdSource
                        feed.rankNum = baseRankNum + i + 1
                        rankNum = element.rankNum
                    }
                }

                is PopularPartyListLiveFeed -> {
                    element.feed_data?.filterIsInstance<LiveFeed>()?.forEachIndexed { i, feed ->
                        feed.firstSource = firstSource
                        feed.secondSource = secondSource
                        element.thirdSource = thirdSource.takeIf { it.isNullOrEmpty().not() }
                            ?: element.thirdSource
                        feed.rankNum = baseRankNum + i + 1
                        rankNum = element.rankNum
                    }
                }

                is TopCarouselFeed -> {
                    element.topicFeeds.filterIsInstance<LiveFeed>()
                        .forEachIndexed { i, feed ->
                            feed.firstSource = firstSource
                            feed.secondSource = secondSource
                            // Without an explicit third source, each carousel entry is labelled
                            // with the carousel's title.
                            feed.thirdSource = thirdSource.takeIf { it.isNullOrEmpty().not() }
                                ?: element.title
                            // Every entry shares the carousel's slot rank, and rankNumInsert
                            // (0-based) tells entries apart within that slot.
                            feed.rankNum = baseRankNum + index + 1 - accumulateBannerCount
                            feed.rankNumInsert = i
                            rankNum = element.rankNum
                        }
                }

                is DispatchChannelFeed -> {
                    element.topicFeeds.forEachIndexed { i, feed ->
                        feed.firstSource = firstSource
                        feed.secondSource = secondSource
                        feed.thirdSource = thirdSource.takeIf { it.isNullOrEmpty().not() }
                            ?: element.title
                        // Same slot-rank scheme as TopCarouselFeed: one shared rank, with the
                        // inner index in rankNumInsert.
                        feed.rankNum = baseRankNum + index + 1 - accumulateBannerCount
                        feed.rankNumInsert = i
                        rankNum = element.rankNum
                    }
                }

                is ActivityBannerFeed -> {
                    // Counted before any later element is ranked, so every following slot moves up
                    // one place per banner seen.
                    accumulateBannerCount++
                    //内部卡片只注入一级/二级来源，第三级不用注入
                    element.cards.forEachIndexed { _, card ->
                        card?.firstSource = firstSource
                        // Null cards are skipped by the safe call and do not stop the loop.
                        card?.secondSource = secondSource
                    }
                }

                is RecommendFocusFeed -> {
                    element.recommends?.forEachIndexed { i, recommendFocus ->
                        recommendFocus.firstSource = firstSource
                        //RecommendFocusFeed卡片曝光二级来源取feed卡片的name
                        recommendFocus.secondSource = element.name
                        //外部传来的三级不为空时才设置
                        element.thirdSource = thirdSource.takeIf { it.isNullOrEmpty().not() }
                            ?: element.thirdSource
                        // Recommend cards are ranked by their own index from baseRankNum, like the
                        // other container types.
                        recommendFocus.rankNum = baseRankNum + i + 1
                        rankNum = element.rankNum
                    }
                }
            }

        }

    // The rank of the last processed element that set one, used as the base for a following call.
    return rankNum
}
