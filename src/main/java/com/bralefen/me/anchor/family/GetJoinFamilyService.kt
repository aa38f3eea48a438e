/*
 * Describes the join-family-info endpoint on the live host. The response JSON is parsed into
 * AnchorFamilyListEntity, and Param carries the search text.
 */
package com.bralefen.me.anchor.family

import androidx.compose.runtime.internal.StabilityInferred
import com.engine.utils.JSONUtils
import com.bralefen.kotlin.Params
import com.bralefen.me.anchor.family.entity.AnchorFamilyListEntity
import com.bralefen.network.HttpConstant
import com.bralefen.network.LiveServiceNetX

@StabilityInferred(parameters = 1)
object GetJoinFamilyService : LiveServiceNetX<AnchorFamilyListEntity, GetJoinFamilyService.Param>(
    url = "https://${HttpConstant.LIVE_HOST}/Clientanchor/getJoinFamilyInfo",
    parse = {
        JSONUtils.fromJson(AnchorFamilyListEntity::class.java, it.toString())
    },
    clazz = AnchorFamilyListEntity::class.java,
) {

    @StabilityInferred(parameters = 1)
    data class Param(val search: String) : Params() {
        init {
            // Runs in init, so the request map already holds the "search" entry as soon as a Param
            // is constructed.
            map.put("search", search)
        }
    }

}
