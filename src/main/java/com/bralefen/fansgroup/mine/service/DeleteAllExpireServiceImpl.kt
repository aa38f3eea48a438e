package com.bralefen.fansgroup.mine.service

import com.bralefen.network.PaymentService

/**
 * 删除所有过期的粉丝团
 */
object DeleteAllExpireServiceImpl : PaymentService<DeleteAllExpireService.Result, DeleteAllExpireService.Params>(
        relate = "/Club/removeAll?f=android_new",
        transform = {
            val toast = it.optString("toast", "")
            DeleteAllExpireService.Result(toast = toast)
        }
), DeleteAllExpireService
