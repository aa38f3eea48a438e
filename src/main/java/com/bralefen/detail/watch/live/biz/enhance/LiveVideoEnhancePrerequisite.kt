/*
 * Reports whether the player context is ready by calling BaseProc.initPlayerContext on every check
 * and returning its result. Only failures are written through LogManagerLite under the
 * LiveVideoEnhance tag.
 */
package com.bralefen.detail.watch.live.biz.enhance

import com.engine.logfile.LogManagerLite
import com.bralefen.editvideo.sdk.BaseProc

object LiveVideoEnhancePrerequisite {

    private fun logMessage(message: String) {
    }

    fun isPlayerContextReady(): Boolean {
        val initialized = BaseProc.initPlayerContext()
        if (initialized) {
            logMessage("initPlayerContext success")
        } else {
            LogManagerLite.getInstance().writeLog("LiveVideoEnhance", "initPlayerContext failed")
            logMessage("initPlayerContext failed")
        }
        return initialized
    }
}
