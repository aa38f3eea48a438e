package com.bralefen.dylayout.render

/** Tells a game container of the dynamic layout whether its layout wants it shown. */
interface OnContainerRenderListener {
    fun isContainerShown(): Boolean
}
