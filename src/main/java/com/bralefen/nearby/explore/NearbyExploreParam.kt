/*
 * Holds the inputs for loading one page of the explore list.
 */
package com.bralefen.nearby.explore

import com.bralefen.nearby.FilterParam

internal data class NearbyExploreParam(
    val filterParam: FilterParam,
    val offset: String?,
    val hasPermission: Boolean,
    private val currentList: List<SealedNearbyExploreItem>,
    val myCity: String
) {

    /**
     * True when offset is null or empty, for example on refresh.
     */
    val isFirstPage = offset?.isEmpty() != false

    val itemIds: ArrayList<String> = flattenIds(currentList)
}
