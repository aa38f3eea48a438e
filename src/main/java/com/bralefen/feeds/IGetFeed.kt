package com.bralefen.feeds

/**
 * A list row that may stand for a linear feed: rows built from one give it back, other rows give
 * null.
 */
interface IGetFeed {
    fun getLinearFeed(): LinearFeed?
}
