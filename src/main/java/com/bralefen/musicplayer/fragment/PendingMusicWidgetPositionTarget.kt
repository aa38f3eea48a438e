/*
 * Reads the position store afresh on every call, so callers get its current value, or null, rather
 * than a cached one.
 */
package com.bralefen.musicplayer.fragment

import com.bralefen.musicplayer.view.MusicWidgetPosition
import com.bralefen.musicplayer.view.MusicWidgetPositionStore

internal class PendingMusicWidgetPositionTarget(
    private val store: MusicWidgetPositionStore,
) : () -> MusicWidgetPosition? {
    override fun invoke(): MusicWidgetPosition? = store.read()
}
