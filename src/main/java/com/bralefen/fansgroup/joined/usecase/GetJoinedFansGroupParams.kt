/*
 * Builds the request parameters for loading joined fan groups. All four values are written into
 * the inherited params map when the object is constructed.
 */
package com.bralefen.fansgroup.joined.usecase

import com.bralefen.XpackConfig
import com.bralefen.fansgroup.FansType
import com.bralefen.kotlin.ParamsAny

data class GetJoinedFansGroupParams(
    private val start: String,
    private val length: Int,
    private val type: FansType
) : ParamsAny() {

    init {
        params["f"] = XpackConfig.getFParam()
        // An empty start is sent as "0", so the first page is requested when no start is given.
        params["start"] = start.ifEmpty { "0" }
        params["length"] = length.toString()
        params["type"] = type.value.toString()
    }


    companion object
}
