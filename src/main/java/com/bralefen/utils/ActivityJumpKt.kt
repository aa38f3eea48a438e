package com.bralefen.utils

import android.content.Context
import com.bralefen.bean.feed.LiveFeed
import com.bralefen.detail.watch.WatchesList2Activity
import com.bralefen.detail.watch.live.AudioWaveRoomSessionSnapshot
import com.bralefen.detail.watch.toLiveWatch
import com.bralefen.video_render.widget.LiveWidgetListener

/** Opening a live room from outside a watch list (the floating window goes back into its room). */
object ActivityJumpKt {
    /**
     * Opens the watch screen on [feed] as a new task, handing on the room's audio-wave session;
     * [widgetListener] is the caller's player listener, which the room's own player replaces.
     */
    @JvmStatic
    fun jumpToLiveRoom(
        context: Context,
        widgetListener: LiveWidgetListener?,
        feed: LiveFeed,
        audioSession: AudioWaveRoomSessionSnapshot?
    ) {
        WatchesList2Activity.startWithAudioSession(context, "mini_window", mutableListOf(feed.toLiveWatch()), audioSession)
    }
}
