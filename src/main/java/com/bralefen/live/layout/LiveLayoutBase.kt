package com.bralefen.live.layout

import android.graphics.Rect
import com.prinono.zego.widgets.LinkVideoView

/**
 * A way of laying the room's videos out. The layout is handed its data (setDatas), then applied:
 * its video views are set up and placed; onLayoutRefresh places them again when the data changes.
 */
abstract class LiveLayoutBase {

    @JvmField
    protected var layoutDatas: LiveLayoutDatas? = null

    fun getDatas(): LiveLayoutDatas? = layoutDatas

    fun setDatas(datas: LiveLayoutDatas?) {
        onLayoutDatasChanged(datas)
    }

    /** Sets the video views up and places them. */
    fun apply() {
        if (layoutDatas == null) {
            return
        }
        setupVideoViews()
        onLayoutRefresh()
    }

    open fun onLayoutDatasChanged(datas: LiveLayoutDatas?) {
        layoutDatas = datas
    }

    open fun setupVideoViews() {
    }

    open fun onLayoutRefresh() {
    }

    open fun onVideoViewChanged(videoView: LinkVideoView?) {
    }

    /** The area the room's stickers are placed in; null where the layout gives none (the whole page). */
    open fun getStickerRect(): Rect? = null

    /** The layout is switched away from. */
    open fun onLayoutHidden() {
    }

    companion object {
        /** A video wider than high is laid out as landscape. */
        @JvmStatic
        fun isLandscape(width: Int, height: Int): Boolean = width > height
    }
}
