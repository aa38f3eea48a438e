package com.bralefen.network.service.cards

import com.bralefen.bean.feed.CardBean
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.GetService
import com.bralefen.kotlin.flatMap
import com.bralefen.main.requests.RequestUtils
import com.bralefen.network.HttpClient
import com.bralefen.network.ModelRequestListenerHelper

/**
 * Loads the banner cards of one card position (the cards request of RequestUtils, as the topic and
 * explore loaders send it). A reply without a cards array, or a failed request, gives a failure.
 */
class GetCardServiceImpl : GetService<String, CardBean> {
    override fun <T> get(params: String, onResult: (Either<Failure, T>) -> Unit, transform: (CardBean) -> T) {
        val request = RequestUtils.getCardRequest(CardBean.CardBeanParser(), params)
        request.setModelListener(ModelRequestListenerHelper.createModelRequestListenerE<CardBean>({ result ->
            onResult(result.flatMap { bean ->
                if (bean.cards == null) Either.Left(Failure.ServerError()) else Either.Right(transform(bean))
            })
        }, { _, _, msg, _ -> Failure.MsgFailure(msg.orEmpty()) }))
        HttpClient.executeAsync(request)
    }
}
