/*
 * Supplies the live-data service to code that asks a GetServiceFactory. It takes GetLiveParams and
 * returns CategoryBean.
 */
package com.bralefen.staggeredfeed

import com.bralefen.kotlin.GetService
import com.bralefen.mvp.GetServiceFactory
import com.bralefen.network.service.live.GetLiveParams
import com.bralefen.network.service.live.GetLiveServiceImpl
import com.bralefen.topic.model.category.CategoryBean

class GetLiveServiceFactoryImpl : GetServiceFactory<GetLiveParams, CategoryBean> {
    override fun get(): GetService<GetLiveParams, CategoryBean> {
        // A new service instance is built on every call.
        return GetLiveServiceImpl()
    }
}
