/*
 * Carries a warning code to the listener each time dispatch is read.
 */
package com.bralefen.rtc.agora

import com.bralefen.rtc.IMineRtcListener

internal class WarningNotice(
    private val listener: IMineRtcListener,
    private val code: Int
) {

    val dispatch: Unit
        get() {
            listener.onWarning(code)
        }
}
