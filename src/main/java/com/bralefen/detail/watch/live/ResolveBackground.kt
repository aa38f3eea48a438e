/*
 * Chooses which background to show when a new one arrives.
 */
package com.bralefen.detail.watch.live

import com.bralefen.detail.watch.live.dyview.DyBackground

internal suspend fun resolveBackground(current: DyBackground, next: DyBackground): DyBackground {
    // Image backgrounds are copied with fullRender off, video backgrounds are used as given, and
    // any other kind keeps current.
    return when (next) {
        is DyBackground.ImageBackground -> next.copy(
            fullRender = false
        )

        is DyBackground.VideoBackground -> next
        else -> current
    }
}
