/*
 * Defines the nearby discovery endpoint. The URL is chosen once, when the object is first
 * initialized: the audit constant if cloud control is enabled, otherwise the host's discovery
 * path. Responses go through parseDiscovery into NearbyDiscoveryEntity.
 */
package com.bralefen.nearby.explore

import com.bralefen.cloudcontrol.XPackCloudControlHelper
import com.bralefen.kotlin.Params
import com.bralefen.nearby.FilterParam
import com.bralefen.nearby.dynamic.applyFilterParams
import com.bralefen.nearby.explore.entity.NearbyDiscoveryEntity
import com.bralefen.network.HttpConstant
import com.bralefen.network.LiveServiceNetX

internal object NearbyExploreService : LiveServiceNetX<NearbyDiscoveryEntity, NearbyExploreService.Param>(
    if (XPackCloudControlHelper.isEnabled()) {
        HttpConstant.Audit.NEARBY_DISCOVERY
    } else {
        "https://${HttpConstant.HOST}/nearby/discovery"
    },
    ::parseDiscovery, NearbyDiscoveryEntity::class.java) {

    data class Param(
        private val filterParam: FilterParam,
        private val offset: String?
    ) : Params() {
        /**
         * Filter fields are written into map before offset; a null offset is sent as an empty
         * string.
         */
        init {
            applyFilterParams(filterParam, map)
            map["offset"] = offset.orEmpty()
        }
    }
}
