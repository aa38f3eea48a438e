/*
 * Callbacks a media seat reports to its renderer: seat props, its new place after a layout pass,
 * and a switch of the stream to pull. DyMediaContainer.applyLayoutBounds calls onLayoutChanged
 * only after it has stored the new bounds.
 */
package com.bralefen.dylayout.virtual.views.protocol

import com.bralefen.dylayout.virtual.views.DyBaseView

interface DyMediaRenderListener {

    /**
     * 麦位状态回调
     */
    fun onSeatUpdate(
        seat: String, video: Int, zoomable: Boolean,
        bigger: Boolean, cloudGame: String, disableClickOnMic: Boolean
    )

    /**
     * 动态卡片布局改变
     */
    fun onLayoutChanged(renderView: DyBaseView, changed: Boolean, left: Int, top: Int, right: Int, bottom: Int)

    /**
     * 流变化，切拉媒体流
     */
    fun onStreamBound(
        renderView: DyBaseView, sn: String?,
        usign: String?, pullUrlStr: String?, encodeStr: String?, muteAudio: Boolean
    )
}
