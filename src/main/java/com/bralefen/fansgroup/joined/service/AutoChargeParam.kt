package com.bralefen.fansgroup.joined.service

import com.bralefen.fansgroup.FansType
import com.bralefen.kotlin.ParamsAny

data class AutoChargeParam(
    private val authorId: String,
    private val type: FansType
) : ParamsAny() {
    /**
     * Parameters are filled at construction; type is sent as its value.
     */
    init {
        getParams().put("authorId", authorId)
        getParams().put("type", type.value)
    }
}
