package com.bralefen.musicplayer.fragment

import com.bralefen.manager.copyright.CopyrightControlReport
import com.bralefen.manager.copyright.KtvCopyrightReportManager
import com.bralefen.network.req.PlayerSongRequest
import com.bralefen.utils.ToastUtils

/**
 * 闪切：请求服务端切歌，并按结果标记版权管控上报；失败时提示错误信息。
 */
internal class RequestFlashSongAction(
    private val sceneId: String,
    private val orderId: String,
    private val controlReport: CopyrightControlReport?,
) {
    suspend fun execute() {
        runCatching {
            // runCatching captures any exception the request throws, so it never leaves execute.
            PlayerSongRequest.flash(
                sceneId = sceneId,
                orderId = orderId,
                reportSongJson = controlReport?.reportSongJson
            )
        }.onSuccess {
            controlReport?.let {
                KtvCopyrightReportManager.markControlReportSucceeded(it.reportKey)
            }
        }.onFailure { throwable ->
            controlReport?.let {
                KtvCopyrightReportManager.markControlReportFailed(it.reportKey)
            }
            ToastUtils.showToast(throwable.message)
        }
    }
}
