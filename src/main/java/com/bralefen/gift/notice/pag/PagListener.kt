/*
 * Callbacks reporting view readiness, background choice and playback completion.
 */
package com.bralefen.gift.notice.pag

import org.libpag.PAGView

interface PagListener {
    fun onPagViewReady(pagView: PAGView)
    fun onPagFinished()
    fun onBackgroundSet(background: String)
}
