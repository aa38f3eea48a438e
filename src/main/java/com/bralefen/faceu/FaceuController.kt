package com.bralefen.faceu

import com.bralefen.detail.gift.model.GiftEffectModel
import com.bralefen.gift.anim.AnimCaptureCallback
import com.bralefen.gift.anim.EffectAnimCallback
import com.bralefen.video_render.engine.TargetScreenSurface
import com.bralefen.video_render.widget.LiveCameraEffectWidget

/**
 * The face stickers of a linking user's camera: the camera widget they are drawn on and the
 * stickers (items) chosen. The face-effects SDK is not in the build, so nothing is tracked or
 * drawn; the controller keeps the choice so that it can be restored on a new camera widget.
 */
class FaceuController {
    private val items = LinkedHashSet<String>()
    private var widget: LiveCameraEffectWidget? = null
    private var target: TargetScreenSurface? = null
    var isInitialized = false
        private set

    fun init() {
        isInitialized = true
    }

    fun initialize() = init()

    /** Set up to draw on [target] (a gift preview has no camera widget). */
    fun init(widget: LiveCameraEffectWidget?, target: TargetScreenSurface?) {
        this.widget = widget
        this.target = target
        init()
    }

    /** The SDK's tracking would start here; without it nothing runs. */
    fun start() {
    }

    /** A face gift's effect: the SDK is not in the build, so it fails at once. */
    fun playGift(model: GiftEffectModel?, callback: EffectAnimCallback?, capture: AnimCaptureCallback?, number: Int) {
        callback?.onEffectFailed()
    }

    fun destroy() {
        reset()
        widget = null
        target = null
        isInitialized = false
    }

    /** The stickers are drawn on [widget]'s picture on [target] from now on. */
    fun attachWidget(widget: LiveCameraEffectWidget, target: TargetScreenSurface?) {
        this.widget = widget
        this.target = target
    }

    /** Applies the chosen stickers again (to a new camera widget). */
    fun restore() {
        widget?.setEffectEnable(items.isNotEmpty())
    }

    /** Drops every chosen sticker. */
    fun reset() {
        items.clear()
        widget?.setEffectEnable(false)
    }

    fun addItem(key: String) {
        items.add(key)
        restore()
    }

    fun removeItem(key: String) {
        items.remove(key)
        restore()
    }

    fun getItems(): Set<String> = items

    /** A face gift's effect pushed to the room for [time] seconds: played like a sent one (the SDK draws nothing). */
    fun showGiftEffect(model: GiftEffectModel?, time: Int) = playGift(model, null, null, time)

    /** The room's face gift effect ended: the stickers go. */
    fun stopGiftEffect() = reset()
}
