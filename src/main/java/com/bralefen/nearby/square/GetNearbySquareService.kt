/*
 * Declares the nearby-square network service with an endpoint constant, method 1 and a parser that
 * maps the response JSON onto NearbySquareEntity.
 */
package com.bralefen.nearby.square

import com.engine.utils.JSONUtils
import com.bralefen.network.HttpConstant
import com.bralefen.network.LiveServiceNetX
import org.json.JSONObject

object GetNearbySquareService : LiveServiceNetX<NearbySquareEntity, GetNearbySquareParams>(
    HttpConstant.Nearby.d,
    { jsonObject ->
        parseEntity(jsonObject)
    },
    NearbySquareEntity::class.java,
    method = 1
)

/**
 * Turns the JSONObject back into a string so that JSONUtils can map it onto the entity class.
 */
private fun parseEntity(jsonObject: JSONObject): NearbySquareEntity {
    return JSONUtils.fromJson(NearbySquareEntity::class.java, jsonObject.toString())
}
