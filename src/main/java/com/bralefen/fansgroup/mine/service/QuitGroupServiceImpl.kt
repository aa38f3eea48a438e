package com.bralefen.fansgroup.mine.service

import com.bralefen.network.PaymentService

/**
 * 退出粉丝团
 */
object QuitGroupServiceImpl : PaymentService<QuitGroupService.Result, QuitGroupService.Params>(
        relate = "/Club/removeSelf?f=android_new",
        transform = {
            val toast = it.optString("toast", "")
            val offset = it.optInt("offset", -1)
            QuitGroupService.Result(toast = toast, offset = offset)
        }
), QuitGroupService
