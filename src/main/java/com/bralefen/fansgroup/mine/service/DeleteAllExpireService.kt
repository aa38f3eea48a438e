/*
 * Declares a service contract with a field-less Params type and a Result that holds only a toast
 * string.
 */
package com.bralefen.fansgroup.mine.service

import com.bralefen.kotlin.GetServiceE
import com.bralefen.kotlin.ParamsAny

/**
 * 删除所有过期的粉丝团
 */
interface DeleteAllExpireService : GetServiceE<DeleteAllExpireService.Params, DeleteAllExpireService.Result> {

    class Params : ParamsAny()

    data class Result(
            val toast: String,
    )

}
