/*
 * Returns from the floating window to the full live room. It closes the window, loads the feed for
 * the watched relate id, and jumps to the room only when that feed is a live feed, passing the
 * audio-wave session bound to the feed and the account.
 */
package com.bralefen.detail.watch.live.mini

import com.engine.logfile.logMessage
import com.bralefen.bean.feed.LiveFeed
import com.bralefen.detail.watch.live.biz.core.getFeedInfo
import com.bralefen.user.UserUtilsLite
import com.bralefen.utils.ActivityJumpKt
import java.util.concurrent.CancellationException

internal class ContainerClickAction(private val service: HjMiniService) {

    suspend fun run() {
        try {
            service.closeFloatingWindow(false)
            val feedId = service.liveWatch?.relateId.orEmpty()
            val feed = getFeedInfo(feedId).getData()
            if (feed is LiveFeed) {
                // A logged-out user gets an empty account id.
                val account = if (UserUtilsLite.isLogin()) {
                    UserUtilsLite.getUserId().orEmpty()
                } else {
                    ""
                }
                val observation = service.audioWaveSession
                    ?.withAccount(feed.relateid.orEmpty(), account)
                ActivityJumpKt.jumpToLiveRoom(service, service.widgetListener, feed, observation)
                service.isRoomKept = true
            }
        } catch (exception: CancellationException) {
            throw exception
        } catch (exception: Exception) {
            logMessage("SeatAudioWave", "event=mini_return_failed type=${exception.javaClass.simpleName}")
        } finally {
            // Runs on every path, so the session is cleared and the service stops even after a
            // failed or cancelled jump.
            service.audioWaveSession = null
            service.stopSelf()
        }
    }
}
