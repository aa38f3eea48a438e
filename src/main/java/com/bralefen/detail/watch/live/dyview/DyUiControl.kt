/*
 * Lets outside code set a UI's height and ask it to refresh.
 */
package com.bralefen.detail.watch.live.dyview

/**
 * 添加控制ui的接口
 */
interface DyUiControl {
    fun updateHeight(height: Int)

    fun refresh()
}
