package com.bralefen.render

import android.app.Activity
import com.bralefen.video_render.RenderItemInfo
import com.bralefen.video_render.widget.LiveCameraEffectWidget
import com.bralefen.video_render.widget.LiveWidget

/**
 * Builds the render engine's widgets: a played stream's widget, or the local camera's widget of a
 * user who links, which is kept by its uid. It also keeps the app-wide audio switch of the played
 * lives (muteAudio: set while the app is in the background or another screen takes the sound).
 */
object LiveWidgetFactory {

    @Volatile
    @JvmField
    var muteAudio: Boolean = false

    private val cameraWidgets = HashMap<String, LiveCameraEffectWidget>()

    @JvmStatic
    fun getMuteAudio(): Boolean = muteAudio

    @JvmStatic
    fun isAudioDisabled(): Boolean = getMuteAudio()

    @JvmStatic
    fun shouldDisableAudio(): Boolean = getMuteAudio()

    /** A widget that plays [info] on layer [zOrder]. */
    @JvmStatic
    fun createWidget(info: RenderItemInfo, zOrder: Int): LiveWidget = LiveWidget(info, zOrder)

    @JvmStatic
    fun createLiveWidget(info: RenderItemInfo, zOrder: Int): LiveWidget = createWidget(info, zOrder)

    @JvmStatic
    fun createPlayWidget(info: RenderItemInfo, zOrder: Int): LiveWidget = createWidget(info, zOrder)

    /** The local camera's widget that pushes [info] (its uid's link stream); [frontCamera] picks the lens. */
    @JvmStatic
    fun createCameraWidget(frontCamera: Boolean, info: RenderItemInfo, zOrder: Int, activity: Activity?): LiveCameraEffectWidget {
        info.frontCamera = frontCamera
        val widget = LiveCameraEffectWidget(info.uid)
        widget.updateRenderItemInfo(info)
        widget.setZorder(zOrder)
        info.uid?.let { cameraWidgets[it] = widget }
        return widget
    }

    /** The camera widget made for [uid], null when none was made. */
    @JvmStatic
    fun getCameraWidget(uid: String?): LiveCameraEffectWidget? = uid?.let { cameraWidgets[it] }
}
