package com.bralefen.home.channels.hot

import android.widget.FrameLayout
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import com.bralefen.home.channels.hot.autoplay.HotPreviewCycleState

/**
 * The live cell of [HotFeedComposeViewHolder]: the hot grid of [entity]. A tap on a cell that shows
 * its short video preview goes to the listener's preview click with what the preview showed; any
 * other tap opens the room through [HotFeedComposeViewHolder.Listener.onPlayStateChanged].
 */
@Composable
fun HotFeedGridContent(
    entity: HotFeedGrid,
    itemCallback: HotFeedComposeViewHolder,
    autoGoDuration: Int,
    previewCycleState: HotPreviewCycleState,
    bigFeedState: Boolean,
) {
    val context = LocalContext.current
    val playContainer = remember { FrameLayout(context) }
    HotLiveFeedCompose(
        tmpFeed = entity,
        proomPlayContainer = playContainer,
        isTop = entity.isBig && bigFeedState,
        topCount = autoGoDuration,
        onClick = {
            val position = itemCallback.bindingAdapterPosition
            val listener = itemCallback.listener
            if (entity.showPreview && listener is HotFeedComposeViewHolder.PreviewClickListener) {
                val video = entity.shortVideoPreviewContent?.video
                val snapshot = when (previewCycleState) {
                    is HotPreviewCycleState.VideoPreparing, is HotPreviewCycleState.VideoPlaying ->
                        if (video != null) ShortVideoPreviewClickSnapshot.ShortVideo(video) else ShortVideoPreviewClickSnapshot.Other
                    is HotPreviewCycleState.LivePlaying -> ShortVideoPreviewClickSnapshot.LivePlaying
                    else -> ShortVideoPreviewClickSnapshot.Other
                }
                listener.onPreviewClick(entity, position, snapshot)
            } else {
                listener.onPlayStateChanged(entity, position, itemCallback.isPlaying())
            }
        },
    )
}
