/*
 * Declares a service contract: building Params writes anchor_uid and, unless negative, offset into
 * getParams(), and Result carries a toast, an expiry flag and an offset.
 */
package com.bralefen.fansgroup.mine.service

import com.bralefen.kotlin.GetServiceE
import com.bralefen.kotlin.ParamsAny

/**
 * 删除单个过期的粉丝团
 */
interface DeleteSingleExpireService : GetServiceE<DeleteSingleExpireService.Params, DeleteSingleExpireService.Result> {

    data class Params(
            val anchorId: String,
            val offset: Int,
    ) : ParamsAny(){
        init {
            getParams()["anchor_uid"] = anchorId
            // A negative offset, such as -1, adds no offset entry.
            if (offset >= 0){
                getParams()["offset"] = offset
            }
        }
    }

    data class Result(
            val toast: String,
            val is_have_expired: Boolean,
            val offset: Int,
    )

}
