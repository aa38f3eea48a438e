/*
 * Declares the request and reply shapes for deleting one expired entry. The offset returned in
 * Result can be fed into the next Params.
 */
package com.bralefen.fansgroup.joined.service

import com.bralefen.kotlin.GetServiceE
import com.bralefen.kotlin.ParamsAny

interface DeleteSingleExpireService : GetServiceE<DeleteSingleExpireService.Params, DeleteSingleExpireService.Result>{
    data class Params(private val anchorId: String,private val offset: String):ParamsAny(){
        init {
            getParams().put("anchor_uid", anchorId)
            // An empty offset leaves the key out, so a first call sends only anchor_uid.
            if (offset.isNotEmpty()) {
                getParams().put("offset", offset)
            }
        }
    }
    data class Result(val toast: String, val is_have_expired: Boolean, val offset: String)
}
