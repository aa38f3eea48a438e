package com.bralefen.pag

import org.libpag.PAGView

/**
 * onPagEnd passes no view; the background value may be null.
 */
interface PagEnterListener {
    /**
     * Pag view 准备好了可以播放了
     */
    fun onPagReady(pagView: PAGView)

    /**
     * Pag view 结束
     */
    fun onPagEnd();

    /**
     * 背景颜色改变
     */
    fun onBackgroundChanged(background:String?)

}
