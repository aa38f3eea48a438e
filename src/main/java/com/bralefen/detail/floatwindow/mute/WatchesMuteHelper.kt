package com.bralefen.detail.floatwindow.mute

import com.bralefen.render.LiveWidgetFactory
import com.bralefen.video_render.engine.VideoRenderEngine

/** Silences (or plays again) every live of the watch screens: the app went to the background, or a login took the screen. */
object WatchesMuteHelper {
    @JvmStatic
    fun setMute(mute: Boolean) {
        LiveWidgetFactory.muteAudio = mute
        VideoRenderEngine.setVoiceEnabled(!mute)
    }
}
