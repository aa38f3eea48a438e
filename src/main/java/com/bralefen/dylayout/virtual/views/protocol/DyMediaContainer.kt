package com.bralefen.dylayout.virtual.views.protocol

import android.graphics.Rect
import com.bralefen.dylayout.virtual.views.DyBaseView

/**
 * A media seat of the dynamic layout (DyMediaView, DyMediaExpressionView): a view that shows one
 * user's stream. Its place is kept as x, y, width and height; getBounds builds a Rect from them and
 * applyLayoutBounds writes them from a layout pass and tells the listener.
 */
interface DyMediaContainer {
    fun getXLoc(): Int
    fun getYLoc(): Int
    fun getWidth(): Int
    fun getHeight(): Int
    fun setXLoc(x: Int)
    fun setYLoc(y: Int)
    fun setWidth(width: Int)
    fun setHeight(height: Int)

    /**
     * 流卡片view
     */
    fun getMediaView(): DyBaseView

    fun getMediaSn(): String?

    /**
     * 音频流的uid
     */
    fun getUid(): String?

    /** True for the seat that shows this device's own camera rather than a pulled stream. */
    fun isLocalMedia(): Boolean

    /** True when the seat fills the layout. */
    fun isFull(): Boolean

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
    fun isAudioMuted(): Boolean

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
    fun getMediaPullUrl(): String

    fun getMediaUsign(): String

    fun getMediaEncode(): String

    /**
     * 渲染回调
     */
    fun getListener(): DyMediaRenderListener?

    fun setListener(listener: DyMediaRenderListener?)

    fun getViewName(): String {
        return getMediaView().id
    }

    /**
     * A new Rect is built on every call, so changing the returned Rect leaves the stored place
     * untouched.
     */
    fun getBounds(): Rect {
        return Rect(getXLoc(), getYLoc(), getXLoc() + getWidth(), getYLoc() + getHeight())
    }

    /**
     * Stores the place of a layout pass (its left, top, right and bottom edges) before the listener
     * fires, so a listener calling getBounds already sees the new values.
     */
    fun applyLayoutBounds(isChange: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        setXLoc(left)
        setYLoc(top)
        setWidth(right - left)
        setHeight(bottom - top)
        getListener()?.onLayoutChanged(getMediaView(), isChange, left, top, right, bottom)
    }
}
