/*
 * Fills the inherited Params query map for a collection feed request: num always, scene as given
 * or an empty string, and offset and collection_id only when non-empty.
 */
package com.bralefen.home.channels.hot

import com.bralefen.kotlin.Params

/**
 * DynamicCollectionServiceParams
 */
data class DynamicCollectionServiceParams(
    private val num: String,
    private val offset: String?,
    private val scene: String?,
    private val collection_id: String?,
) : Params() {

    init {
        map["num"] = num
        map["scene"] = scene ?: ""
        if (!offset.isNullOrEmpty()) {
            map["offset"] = offset
        }
        if (!collection_id.isNullOrEmpty()) {
            map["collection_id"] = collection_id
        }
    }
}
