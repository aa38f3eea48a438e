package com.bralefen.h5plugin.manager

import com.bralefen.h5plugin.bean.PlayPagData
import org.libpag.PAGView

/** Told how the page-requested PAG animations play (H5PagManager's queue). */
interface H5PagListener {
    /** The animation's view is loaded. */
    fun onPagLoad(pagView: PAGView)

    fun onPagStart(pag: PlayPagData)

    fun onPagEnd(pag: PlayPagData)

    fun onPagCancel(pag: PlayPagData)

    /** An inserted animation waits: the normal queue is to make way for it. */
    fun onPagNeedPlayInsert()

    /** The inserted animations are over. */
    fun onPagPlayInsertPlayOver()

    /** Whether the animation plays above (true) or below the room's other layers. */
    fun onPagLayer(top: Boolean)
}
