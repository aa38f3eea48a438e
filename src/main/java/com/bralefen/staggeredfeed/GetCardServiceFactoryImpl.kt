/*
 * Supplies the card-fetching service, keyed by a String and returning CardBean, to code that asks
 * a GetServiceFactory.
 */
package com.bralefen.staggeredfeed

import com.bralefen.bean.feed.CardBean
import com.bralefen.kotlin.GetService
import com.bralefen.mvp.GetServiceFactory
import com.bralefen.network.service.cards.GetCardServiceImpl

class GetCardServiceFactoryImpl : GetServiceFactory<String, CardBean> {
    override fun get(): GetService<String, CardBean> {
        // A new service instance is built on every call.
        return GetCardServiceImpl()
    }
}
