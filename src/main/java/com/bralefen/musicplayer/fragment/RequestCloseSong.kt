package com.bralefen.musicplayer.fragment

import com.bralefen.manager.copyright.CopyrightControlReport
import com.bralefen.manager.copyright.KtvCopyrightReportManager
import com.bralefen.network.req.PlayerSongRequest

suspend fun requestCloseSong(
    sceneId: String,
    controlReport: CopyrightControlReport?,
    fragment: MusicFragment,
) {
    runCatching {
        PlayerSongRequest.close(sceneId, controlReport?.reportSongJson)
    }
        .onSuccess {
            controlReport?.let { KtvCopyrightReportManager.markControlReportSucceeded(it.reportKey) }
            // The listener is told of the close only on success; failures are swallowed by
            // runCatching and never rethrown.
            fragment.listener?.closeRequested()
        }
        .onFailure {
            controlReport?.let { KtvCopyrightReportManager.markControlReportFailed(it.reportKey) }
        }
}
