package com.bralefen.detail.refactor.livefeature.proom.dialog.adapter

import com.bralefen.env.AppEnvLite
import java.io.File

/**
 * Where the party room's downloaded backgrounds are kept (written for the build from the setting
 * manager, which shows a downloaded background from its file): one folder in the app's files.
 */
object DownloadBackgroundTask {
    @JvmStatic
    fun getLocalFilePath(fileName: String): String =
        File(File(AppEnvLite.getContext().filesDir, "proom_backgrounds"), fileName).path
}
