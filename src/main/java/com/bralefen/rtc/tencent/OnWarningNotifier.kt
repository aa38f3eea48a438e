/*
 * Passes a captured warning code straight through to the listener when run.
 */
package com.bralefen.rtc.tencent

import com.bralefen.rtc.IMineRtcListener

private class OnWarningNotifier(
    private val listener: IMineRtcListener,
    private val code: Int
) {

    fun run() {
        listener.onWarning(code)
    }
}
