package com.bralefen.main.exploretag.feeds.container

/**
 * Where the square tab's data comes from: the news and topic card, the rolling world-chat
 * message, the pages of each scene's feeds (a null offset asks for the first page), and the cache
 * of the relate ids a page showed. A null answer is a failed or empty load.
 */
interface HomeSquareRepository {

    suspend fun loadNewsAndTopic(): NewsAndTopic?

    suspend fun loadRoll(): SquareRollMessage?

    suspend fun loadPage(scene: String, offset: String?): SquareFeedPage?

    fun cacheRelateIds(page: SquareFeedPage)
}
