/*
 * Chooses how the mini window draws once it knows whether component render info exists. With info,
 * it starts the dynamic widget on the layout. Without it, the live render is prepared first and
 * later adjusted to the current size and the anchor rect.
 */
package com.bralefen.detail.watch.live.mini

import android.graphics.Rect
import android.widget.FrameLayout
import com.engine.logfile.logMessage
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.supervisorScope

internal class RenderInfoHandler(
    private val service: HjMiniService,
    private val layout: FrameLayout,
    private val rectFlow: StateFlow<Rect>
) {

    suspend fun emitHasRenderInfo(hasRenderInfo: Boolean) {
        logMessage("HjMiniService", "hasRenderInfo:$hasRenderInfo")
        if (hasRenderInfo) {
            // supervisorScope suspends until any children started inside it finish, and a failing
            // child does not cancel the others.
            supervisorScope {
                with(service) {
                    startDyWidget(layout, service.renderInfoFlow)
                }
            }
        } else {
            // 无组件渲染信息
            if (service.liveWatchRender?.isPrepared == false) {
                service.liveWatchRender?.prepareRender(layout)
            } else {
                // Also reached when there is no live render; the safe calls then do nothing.
                val width = service.sizeFlow.value.width
                val height = service.sizeFlow.value.height
                "handleLandState   width= $width , height=$height"
                // Uses the rect value current at call time, not later updates.
                service.liveWatchRender?.handleLandState(
                    service.sizeFlow,
                    0,
                    rectFlow.value
                )
            }
        }
    }

}
