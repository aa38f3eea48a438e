/*
 * Closes the floating window, passing true, then stops the service.
 */
package com.bralefen.detail.watch.live.mini

internal class CloseClickAction(private val service: HjMiniService) {

    fun run() {
        service.closeFloatingWindow(true)
        service.stopSelf()
    }
}
