/*
 * Singleton ClubService for the club price list: its constructor gets the endpoint path, built
 * with XpackConfig.a(), and a parser that JSONUtils uses to turn the whole response into
 * ClubPriceList.
 */
package com.bralefen.fansgroup

import com.engine.utils.JSONUtils
import com.bralefen.XpackConfig
import com.bralefen.kotlin.NoParam
import com.bralefen.network.ClubService

import org.json.JSONObject

class ClubPriceService private constructor() : ClubService<ClubPriceList, NoParam>("/Club/priceList?f=" + XpackConfig.a(), {
    json: JSONObject ->
    parsePriceList(json)
}) {


    companion object {
        val instance = ClubPriceService()
        private fun parsePriceList(json: JSONObject): ClubPriceList {
            return JSONUtils.fromJson(ClubPriceList::class.java, json.toString());
        }
    }

}
