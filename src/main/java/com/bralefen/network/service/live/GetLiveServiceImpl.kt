package com.bralefen.network.service.live

import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.GetService
import com.bralefen.kotlin.map
import com.bralefen.main.requests.RequestUtils
import com.bralefen.network.HttpClient
import com.bralefen.network.ModelRequestListenerHelper
import com.bralefen.topic.model.category.CategoryBean

/**
 * Loads one page of a category's lives: the category request of RequestUtils with CategoryBean's
 * parser, 20 feeds a page and the name source as its source, as the PK channel's loader sends it.
 * An empty reply or a failed request gives a failure.
 */
class GetLiveServiceImpl : GetService<GetLiveParams, CategoryBean> {
    override fun <T> get(params: GetLiveParams, onResult: (Either<Failure, T>) -> Unit, transform: (CategoryBean) -> T) {
        val request = RequestUtils.getCategoryRequest(
            CategoryBean.CategoryBeanParser(), params.name, params.offset, 20, params.name_source
        )
        request.setModelListener(ModelRequestListenerHelper.createModelRequestListenerE<CategoryBean>(
            { onResult(it.map(transform)) }, { _, _, msg, _ -> Failure.MsgFailure(msg.orEmpty()) }
        ))
        HttpClient.executeAsync(request)
    }
}
