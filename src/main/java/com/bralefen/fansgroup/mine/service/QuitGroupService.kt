/*
 * Declares a service contract: building Params puts anchor_uid and any non-negative offset into
 * getParams(), and Result returns a toast and an offset.
 */
package com.bralefen.fansgroup.mine.service

import com.bralefen.kotlin.GetServiceE
import com.bralefen.kotlin.ParamsAny

/**
 * 退出粉丝团
 */
interface QuitGroupService : GetServiceE<QuitGroupService.Params, QuitGroupService.Result> {

    data class Params(
            val anchorId: String,
            val offset: Int,
    ) : ParamsAny(){
        init {
            getParams()["anchor_uid"] = anchorId
            // An offset of -1 adds no offset entry.
            if (offset >= 0){
                getParams()["offset"] = offset
            }
        }
    }

    data class Result(
            val toast: String,
            val offset: Int,
    )

}
