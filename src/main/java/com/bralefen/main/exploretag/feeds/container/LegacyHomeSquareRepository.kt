/*
 * Implements HomeSquareRepository by reading top and roll content from SquareTopRemoteDataSource
 * and feed pages from an ExploreHotnewfeedsDataLoader, then converting each result into this
 * package's models. cacheRelateIds does no loading; callers pass it a page they already loaded so
 * its relate ids get stored.
 */
package com.bralefen.main.exploretag.feeds.container

import com.bralefen.main.exploretag.hotnewfeeds.ExploreHotnewfeedsDataLoader
import com.bralefen.manager.PreferenceManager

class LegacyHomeSquareRepository : HomeSquareRepository {

    private val loader = ExploreHotnewfeedsDataLoader()

    override suspend fun loadNewsAndTopic(): NewsAndTopic? =
        SquareTopRemoteDataSource.loadNewsAndTopic()

    override suspend fun loadRoll(): SquareRollMessage? =
        SquareTopRemoteDataSource.loadRoll()?.let {
            // content_sum becomes summary; a null response from the data source passes through as
            // null.
            SquareRollMessage(
                nickname = it.nickname,
                content = it.content,
                summary = it.content_sum
            )
        }

    override suspend fun loadPage(scene: String, offset: String?): SquareFeedPage? =
        loader.fetchPage(scene, offset)?.let {
            // A null feed list becomes an empty mutable list, so later code can add to feeds
            // without a null check.
            SquareFeedPage(
                feeds = it.feeds.orEmpty().toMutableList(),
                offset = it.offset,
                more = it.more
            )
        }

    override fun cacheRelateIds(page: SquareFeedPage) {
        // Null and empty ids are dropped, so feeds with ids "a", null, "" and "b" save "a,b".
        val ids = page.feeds.mapNotNull { feed ->
            feed.relateid?.takeIf { it.isNotEmpty() }
        }
        // A page with no usable ids leaves the saved value unchanged.
        if (ids.isNotEmpty()) {
            PreferenceManager.saveRelateIds(ids.joinToString(separator = ","))
        }
    }
}
