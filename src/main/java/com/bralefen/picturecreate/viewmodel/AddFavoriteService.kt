/*
 * Sends a FavoriteIdParam to the favorite-add endpoint for dynamic music; the response body
 * carries nothing used, so it is parsed as Unit.
 */
package com.bralefen.picturecreate.viewmodel

import com.engine.utils.JSONUtils
import com.bralefen.network.HttpConstant
import com.bralefen.network.LiveServiceNetX
import org.json.JSONObject

object AddFavoriteService :
    LiveServiceNetX<Unit, FavoriteIdParam>(
        "https://${HttpConstant.HOST}/feeds/DynamicMusicFavorite/add",
        { json -> json.parseResponse() },
        Unit::class.java,
        null,
        0
    )

private fun JSONObject.parseResponse() {
    JSONUtils.fromJson(Unit::class.java, toString())
}
