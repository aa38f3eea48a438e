/*
 * Keeps the current RenderArea in a MutableStateFlow that starts as EmptyArea and exposes it
 * read-only through renderAreaState.
 */
package com.bralefen.detail.watch.live.renderarea

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update

class RenderAreaManager : RenderAreaHolder {

    private val renderAreaFlow = MutableStateFlow<RenderArea>(EmptyArea)
    override val renderAreaState: StateFlow<RenderArea> = renderAreaFlow

    override fun setRenderArea(area: RenderArea) {
        // StateFlow drops values equal to the current one, so a RoomRenderArea with the same
        // orientation flag and window size emits nothing.
        renderAreaFlow.update { area }
    }

    companion object
}
