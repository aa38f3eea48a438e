/*
 * Declares a singleton request to the host's closePop path that sends a CloseParam and reads the
 * reply only as Unit.
 */
package com.bralefen.snackbar.bar

import com.engine.utils.JSONUtils
import com.bralefen.network.HttpConstant
import com.bralefen.network.LiveServiceNetX

object ClosePRoomPopService :
    LiveServiceNetX<Unit, CloseParam>(
        "https://" + HttpConstant.HOST + "/guide/voiceGuideShadow/closePop",
        { jsonObject ->
            JSONUtils.fromJson(Unit::class.java, jsonObject.toString())
            Unit
        },
        Unit::class.java,
        method = 0
    )
