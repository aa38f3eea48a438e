package com.bralefen.home.channels.hot

import com.bralefen.bean.feed.FocusData
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.GetServiceE

/**
 * Fetches one page of a user's works.
 */
interface WorkFeedService : GetServiceE<WorkFeedServiceParams, FocusData> {
    fun requestWorkFeed(params: WorkFeedServiceParams, onResult: (Either<Failure, FocusData>) -> Unit) {
        request(params, onResult)
    }
}
