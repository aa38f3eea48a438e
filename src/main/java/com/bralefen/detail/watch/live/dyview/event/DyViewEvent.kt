/*
 * Defines the sealed set of view-level events, so handlers can match them exhaustively. Singletons
 * signal states such as a finished layout or an empty event, while data classes carry render
 * surfaces, the root rect, seat video settings and render rectangles.
 */
package com.bralefen.detail.watch.live.dyview.event

import android.graphics.Rect
import com.bralefen.detail.watch.live.dyview.component.DyRootRectInWindow
import com.bralefen.video_render.engine.TargetScreenSurface

sealed class DyViewEvent {

    data class SetLiveVideoRenderSurfaceEvent(val renderSurface: TargetScreenSurface?) : DyViewEvent()

    object DyLayoutOverEvent : DyViewEvent()

    object EmptyEvent : DyViewEvent()

    /**
     * Holds a reference to the mutable DyRootRectInWindow, so later updateLayout calls change what
     * readers of this event see.
     */
    data class FirstRenderEvent(val rect: DyRootRectInWindow) : DyViewEvent()

    data class UpdateSeatVideoEvent(
        val seat: String,
        val video: Int,
        val zoomable: Boolean,
        val bigger: Boolean,
        val cloudGame: String,
        val disableClickOnMic: Boolean
    ) : DyViewEvent()

    data class UpdateRenderRectEvent(
        val uid: String?,
        val pos: Int,
        val rect: Rect,
        val mediaViewPos: Int,
        val full: Boolean
    ) : DyViewEvent()
}
