package com.bralefen.dynamicpublish

/**
 * Settings of the publish flow that the picker hands on: whether the camera entry may be shown
 * (the picker's canshow_camera extra; shown unless a caller says otherwise).
 */
object PublishConstants {
    private var canShowCamera = true

    @JvmStatic
    fun setCanShowCamera(canShow: Boolean) {
        canShowCamera = canShow
    }
}
