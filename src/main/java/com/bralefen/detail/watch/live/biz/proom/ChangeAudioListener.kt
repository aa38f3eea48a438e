/*
 * Receives the outcome of a change audio request typed to BaseBean. None of its three callbacks
 * updates state, shows anything or calls other code, so the outcome has no visible effect.
 */
package com.bralefen.detail.watch.live.biz.proom

import com.bralefen.network.HttpError
import com.bralefen.network.Request.ModelRequestListener
import com.lidroid.xutils.BaseBean

internal class ChangeAudioListener : ModelRequestListener<BaseBean?> {
    override fun onAsyncResponse(bean: BaseBean?) {}

    override fun onFailure(
        e: HttpError,
        errno: Int,
        msg: String,
        response: BaseBean?
    ) {
        StringBuilder("changeAudio, errno:").append(errno).append(", msg:").append(msg)
    }

    override fun onResponse(response: BaseBean?) {
        StringBuilder("changeAudio, response:").append(response)
    }
}
