/*
 * Sends a FavoriteIdParam to the favorite-remove endpoint for dynamic music; the response body
 * carries nothing used, so it is parsed as Unit.
 */
package com.bralefen.picturecreate.viewmodel

import com.engine.utils.JSONUtils
import com.bralefen.network.HttpConstant
import com.bralefen.network.LiveServiceNetX
import org.json.JSONObject

object RemoveFavoriteService :
    LiveServiceNetX<Unit, FavoriteIdParam>(
        "https://${HttpConstant.HOST}/feeds/DynamicMusicFavorite/remove",
        { json -> json.parseResponse() },
        Unit::class.java,
        null,
        0
    )

private fun JSONObject.parseResponse() {
    JSONUtils.fromJson(Unit::class.java, toString())
}
