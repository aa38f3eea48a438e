package com.bralefen.dylayout.virtual.views.protocol

import android.graphics.Rect
import com.bralefen.dylayout.virtual.views.DyBaseView

/**
 * Edges are stored as separate ints; getBounds builds a Rect from them and applyBounds writes them
 * back.
 */
interface DyMediaContainer {
    var left: Int
    var top: Int
    var right: Int
    var bottom: Int

    /**
     * 流卡片view
     */
    val renderView: DyBaseView

    val sn: String?

    /**
     * 音频流的uid
     */
    val uid: String?

    /**
     * 麦序状的用户
     */
    val seatName: String?

    /**
     * 视频流的云游戏Id
     */
    val cloudGame: String
        get() {
            return ""
        }

    /**
     * 是否显示音频波纹
     */
    val isAudioMuted: Boolean

    /**
     * 流卡片是否可以拖动放大
     */
    val isZoomable: Boolean

    /**
     * 流卡片在一个(架麦云游戏)麦位放大时，是不是不让点击麦位展开列表
     */
    val isDisableClickOnMic: Boolean
        get() {
            return false
        }

    /**
     * 拉流的流url
     */
    val pullUrl: String?

    //是否是半屏或者大屏布局
    val isBigger: Boolean

    /**
     * 渲染回调
     */
    var listener: DyMediaRenderListener?

    fun getViewName(): String {
        return renderView.id
    }

    /**
     * A new Rect is built on every call, so changing the returned Rect leaves the stored edges
     * untouched.
     */
    fun getBounds(): Rect {
        return Rect(left, top, right, bottom)
    }

    /**
     * The edges are stored before the listener fires, so a listener calling getBounds already sees
     * the new values.
     */
    fun applyBounds(isChange: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        this.left = left
        this.top = top
        this.right = right
        this.bottom = bottom
        listener?.onLayoutChanged(renderView, isChange, left, top, right, bottom)
    }

    val encodeStr: String?

}
