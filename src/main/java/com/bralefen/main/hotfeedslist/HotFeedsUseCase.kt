/*
 * Fetches hot feeds: run sends the params to the fixed HotFeeds endpoint through HttpGetHelper,
 * parses them with HotFeedsParser and passes the result, unchanged by the identity mapper, to
 * onResult.
 */
package com.bralefen.main.hotfeedslist

import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.network.HttpGetHelper
import com.bralefen.kotlin.UseCase
import com.bralefen.network.HttpConstant

class HotFeedsUseCase : UseCase<HotFeeds, HotFeedsParams>() {
    companion object{
        private val hotFeedsUrl = "https://${HttpConstant.HOST}/HotFeeds"
    }
    override fun run(params: HotFeedsParams, onResult: (Either<Failure, HotFeeds>) -> Unit) {
                HttpGetHelper.requestModel(hotFeedsUrl,params,
            HotFeedsParser,onResult,
            { it: HotFeeds -> it },HotFeeds::class.java)
    }
}
