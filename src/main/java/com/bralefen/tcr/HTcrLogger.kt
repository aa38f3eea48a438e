package com.bralefen.tcr

import com.engine.logfile.LogManagerLite
import com.tencent.tcr.sdk.api.TcrLogger

/** The cloud game SDK's log, written to the app's file log. */
object HTcrLogger : TcrLogger {
    override fun i(tag: String, msg: String) {
        LogManagerLite.getInstance().i(tag, msg)
    }

    override fun e(tag: String, msg: String) {
        LogManagerLite.getInstance().logError(tag, msg)
    }
}
