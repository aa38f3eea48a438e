package com.bralefen.video_render.widget

import android.graphics.Rect
import com.bralefen.video_render.DisplayMode
import com.bralefen.video_render.engine.TargetScreenSurface
import com.bralefen.video_render.engine.VideoRenderEngine
import com.bralefen.video_render.gift.GiftRenderPlayList
import com.bribenor.FaceUBaseSurface

/**
 * Stand-in for the render engine's gift-animation widget (the engine's gift renderers are not in
 * the build). It takes what the big-gift layer asks it to show and tells its listener the gift
 * started and ended right away, drawing nothing, so the layer shows the gift's title and moves on
 * to the next gift. [GiftType] is the kind of animation a gift plays (BigGiftWrapper picks one per
 * gift, LegacyGiftPlaybackTelemetry reports the PNG-list and WebM plays).
 */
class GiftWidget(private val giftListener: GiftListener?, zOrder: Int) : LiveWidget(null as String?) {
    enum class GiftType { Gift_PlayList, Gift_PngList, Gift_VideoH264, Gift_VideoWebm, Gift_PngGroup }

    /** Hears a gift's play (a send-together round's sprites by their index and receiver) and answers the renderer's questions. */
    interface GiftListener {
        fun onGiftBestTime()
        fun onChangeSpriteViewPort(width: Int, height: Int)
        fun onShowStart()
        fun onShowSpriteStart(index: Int, uid: String?)
        fun onShowSuccessed()
        fun onShowSpriteEnd(index: Int, uid: String?)
        fun onShowSpriteNext(index: Int, uid: String?)
        fun onShowSpriteError(index: Int, uid: String?, error: String?)
        fun onShowGiftError(error: String?)
        fun setFaceFind(key: String?, find: Boolean)
        fun getGiftFaceInfo(giftId: String?, infos: Array<FaceUBaseSurface.FaceUFaceInfo>?, hasFaceU: Boolean, nowPts: Long): Int
        fun getGiftScene(): String?
        fun getSeatRectInfo(seiId: String?): GiftRenderPlayList.SeatRectInfo?
    }

    var looping = false
    var visible = true
    private val displayMode = DisplayMode.FIT
    private var stopped = false

    init {
        setZorder(zOrder)
    }

    fun getDisplayMode(): DisplayMode = displayMode

    /** Plays the gift of [dataPath] for [receiverUid] on [target]: nothing is drawn, it starts and ends at once. */
    fun showGift(type: GiftType, target: TargetScreenSurface?, receiverUid: String?, dataPath: String?, playCount: Int,
                 rect: Rect?, screenShotTime: Long, isMyGift: Boolean) {
        stopped = false
        target?.let { VideoRenderEngine.addWidget(this, it, rect, displayMode) }
        VideoRenderEngine.handler.post {
            if (!stopped) {
                giftListener?.onShowStart()
                giftListener?.onShowSuccessed()
            }
        }
    }

    /** Plays sprite [index] of the send-together round for [uid]: nothing is drawn, it starts and ends at once. */
    fun showSpriteGift(index: Int, uid: String?, target: TargetScreenSurface?, dataPath: String?, rect: Rect?, screenShotTime: Long) {
        stopped = false
        target?.let { VideoRenderEngine.addWidget(this, it, rect, displayMode) }
        VideoRenderEngine.handler.post {
            if (!stopped) {
                giftListener?.onShowSpriteStart(index, uid)
                giftListener?.onShowSpriteEnd(index, uid)
            }
        }
    }

    /** Ends the playing gift; its listener hears nothing more of it. */
    fun stop() {
        stopped = true
    }

    fun setVisibleOnScreen(surface: Any?, visible: Boolean, apply: Boolean) {
        this.visible = visible
    }
}
