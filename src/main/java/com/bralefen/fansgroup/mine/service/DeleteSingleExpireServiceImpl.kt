package com.bralefen.fansgroup.mine.service

import com.bralefen.network.PaymentService

/**
 * 删除单个过期的粉丝团
 */
object DeleteSingleExpireServiceImpl : PaymentService<DeleteSingleExpireService.Result, DeleteSingleExpireService.Params>(
        relate = "/Club/deleteSelf?f=android_new",
        transform = {
            val toast = it.optString("toast", "")
            val isHaveExpired = it.optBoolean("is_have_expired", true)
            val offset = it.optInt("offset", -1)
            DeleteSingleExpireService.Result(toast = toast, is_have_expired = isHaveExpired, offset = offset)
        }
), DeleteSingleExpireService
