/*
 * Contract for setting a RenderArea and publishing the current one as a StateFlow for observers.
 */
package com.bralefen.detail.watch.live.renderarea

import kotlinx.coroutines.flow.StateFlow

interface RenderAreaHolder {

    fun setRenderArea(area: RenderArea)

    val renderAreaState: StateFlow<RenderArea>
}
