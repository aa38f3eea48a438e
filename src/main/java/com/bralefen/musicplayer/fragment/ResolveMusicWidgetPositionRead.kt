/*
 * Adapts a MusicWidgetPositionStore into a Function0, and each call reads the store again and may
 * return null.
 */
package com.bralefen.musicplayer.fragment

import com.bralefen.musicplayer.view.MusicWidgetPosition
import com.bralefen.musicplayer.view.MusicWidgetPositionStore

internal class ResolveMusicWidgetPositionRead(
    private val receiver: MusicWidgetPositionStore,
) : Function0<MusicWidgetPosition?> {
    override fun invoke(): MusicWidgetPosition? {
        return receiver.read()
    }
}
