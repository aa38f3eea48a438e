/*
 * Mirrors the view model's audio-on state onto the widget's player, but only once the fragment has
 * rendered.
 */
package com.bralefen.detail.watch.live

import com.bralefen.video_render.widget.LiveWidget
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.first

@Suppress("SuspendFunctionInImplicitlyAvailableCoroutineScope")
internal class PrepareRenderLauncher(
    private val fragment: LiveVideoFragment,
    private val widget: LiveWidget
) {
    suspend operator fun invoke() {
        // collectLatest cancels a wait still pending on renderedState when a newer audioOn
        // arrives, so a stale value is never applied.
        fragment.viewModel.audioOnFlow.collectLatest { audioOn ->
            // Wait until the fragment reports it has rendered before applying the audio state
            fragment.renderedState.first { it }
            val position = fragment.position
            "collect audioOn:$audioOn,position:$position"
            // Mute is the inverse of audioOn, so true unmutes the player.
            widget.player().setMute(!audioOn)
        }
    }
}
