package com.bralefen.ogre

import com.bralefen.video_render.widget.LiveCameraEffectWidget

/** Hears that the virtual image of a live or link camera has to be drawn again. */
interface VirtualLiveImageHelperListener {
    fun onVirtualImageChanged(isLocal: Boolean, isFrontCameraMode: Boolean, widget: LiveCameraEffectWidget?)
}
