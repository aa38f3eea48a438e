/*
 * Pairs a request type, which fills anchor_uid and an optional offset, with a Result that holds a
 * toast message and an offset string.
 */
package com.bralefen.fansgroup.joined.service

import com.bralefen.kotlin.GetServiceE
import com.bralefen.kotlin.ParamsAny

interface QuitGroupService : GetServiceE<QuitGroupService.Params, QuitGroupService.Result> {
    /**
     * Both values reach the request only through paramsMap; the constructor properties are
     * private.
     */
    data class Params(private val anchorId: String, private val offset: String) : ParamsAny() {

        init {
            paramsMap.put("anchor_uid", anchorId)
            // an empty offset is left out of the request
            if (offset.isNotEmpty()) {
                paramsMap.put("offset", offset)
            }
        }
    }

    data class Result(
        val toast: String,
        val offset: String
    )
}
