package com.bralefen.fansgroup.joined.service

import com.bralefen.kotlin.GetServiceE
import com.bralefen.kotlin.ParamsAny

interface QuitGroupService : GetServiceE<QuitGroupService.Params, QuitGroupService.Result> {
    data class Params(private val anchorId: String, private val offset: Int) : ParamsAny() {

        init {
            // anchor_uid is always sent, even when anchorId is empty.
            a().put("anchor_uid", anchorId)
            // a negative offset is left out of the request
            if (offset >= 0) {
                // Zero is still sent, so offset 0 and a negative offset give different requests.
                a().put("offset", offset)
            }
        }
    }

    data class Result(
        val toast: String,
        val offset: Int
    )
}
