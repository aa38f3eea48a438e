/*
 * Renders the timeline frame at a list index. Its extracted image is looked up by the tick's start
 * time and is null until that frame's path is in the state. The width comes from the tick and the
 * pixel scale.
 */
package com.bralefen.dynamicavatar.editor

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.bralefen.dynamicavatar.editor.timeline.FrameTimelineState

private class DynamicAvatarTimelineItem(
    private val timeline: FrameTimelineState,
    private val shellState: DynamicAvatarEditorShellState,
    private val pixelScale: Float,
) {
    @Composable
    fun renderItem(scope: LazyItemScope, index: Int) {
        val tick = timeline.ticks[index]
        TimelineFrameImage(
            tick = tick,
            imagePath = shellState.frameImagePaths[tick.startMs],
            widthDp = tick.toWidthDp(pixelScale),
        )
    }
}
