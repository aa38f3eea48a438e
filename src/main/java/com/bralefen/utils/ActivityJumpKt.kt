package com.bralefen.utils

import android.content.Context
import android.os.Bundle
import com.bralefen.bean.feed.LiveFeed
import com.bralefen.detail.watch.WatchesList2Activity
import com.bralefen.detail.watch.live.AudioWaveRoomSessionSnapshot
import com.bralefen.detail.watch.toLiveWatch
import com.bralefen.dispatch.ActivityJumpCenter
import com.bralefen.video_render.widget.LiveWidgetListener

/** Opening a live room from outside a watch list: the floating window goes back into its room, the feed lists open one of theirs. */
object ActivityJumpKt {
    /** Opens the publish screen from [activity], its topics ("topics") chosen beforehand. */
    @JvmStatic
    fun jumpToDynamicPublish(context: Context, activity: android.app.Activity, topics: ArrayList<String>) {
        activity.startActivity(android.content.Intent(context, com.bralefen.dynamicpublish.DynamicPublishActivity::class.java)
            .putStringArrayListExtra("topics", topics))
    }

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

    /**
     * Opens the watch screen at a live feed of a list ([rankName] names the list whose feeds the
     * pager holds); [firstSource] tells where the user came from. The live room takes none of the
     * other values.
     */
    @JvmStatic
    fun jumpToWatches(
        context: Context, feed: LiveFeed, from: String?, rankName: String?, position: Int, clickPlay: Boolean,
        page: String?, tjdot: String?, params: Bundle?, firstSource: String?, secondSource: String?, positionInList: Int
    ) {
        ActivityJumpCenter.jumpToWatchLive(firstSource, page, context, feed.author?.uid, feed.relateid, from, feed.relateid)
    }
}
