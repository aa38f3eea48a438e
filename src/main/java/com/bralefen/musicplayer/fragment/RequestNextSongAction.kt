/*
 * Requests the next song for a scene with the given procType, adding the report's song JSON when a
 * report exists, then marks that report succeeded or failed by whether the request threw.
 */
package com.bralefen.musicplayer.fragment

import com.bralefen.manager.copyright.CopyrightControlReport
import com.bralefen.manager.copyright.KtvCopyrightReportManager
import com.bralefen.network.req.PlayerSongRequest

internal class RequestNextSongAction(
    private val sceneId: String,
    private val procType: String,
    private val controlReport: CopyrightControlReport?,
) {
    suspend fun execute() {
        runCatching {
            PlayerSongRequest.next(
                sceneId = sceneId,
                procType = procType,
                reportSongJson = controlReport?.reportSongJson
            )
        }.onSuccess {
            controlReport?.let {
                KtvCopyrightReportManager.markControlReportSucceeded(it.reportKey)
            }
        }.onFailure {
            // Unlike the flash action, a failure here shows no toast, and only the report is
            // marked.
            controlReport?.let {
                KtvCopyrightReportManager.markControlReportFailed(it.reportKey)
            }
        }
    }
}
