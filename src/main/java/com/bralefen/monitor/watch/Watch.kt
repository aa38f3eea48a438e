/*
 * Holds the watch session opened by a feed click: relate id, enter type, start time and live type.
 * Play, Dynamic and Link read these for their reports. Each begin overwrites the previous session
 * and marks its relate id false in LiftCycle's state map.
 */
package com.bralefen.monitor.watch

import android.os.SystemClock

import com.bralefen.bean.feed.LiveFeed
import com.bralefen.player.SinglePlayManager
import com.bralefen.user.UserUtilsLite

internal object Watch {
    var enterType = "点击"
        private set
    var relateId: String? = null
        private set
    private var publicRoom: String? = null
    private var authorId: String? = null
    var startTime: Long = 0
        private set

    private var clickable: Boolean = false

    private var liveType: String = ""

    /**
     * Read once, when the object is first initialized.
     */
    private var userId: String = UserUtilsLite.getUserIdOrYouKeId()

    /**
     * Only liveType goes into the base params; it stays empty until begin runs.
     */
    fun getBaseParams(): Map<String, String>{
        return mutableMapOf("liveType" to liveType.toString())
    }

    fun begin(feed: LiveFeed, enterType: String) {
        // A feed without a relateid leaves the previous session unchanged.
        val relateid = feed.relateid?: return
        this.enterType = enterType
        relateId = relateid
        authorId = feed.authorId
        if (feed.isPRoom) {
            liveType = "语音"
            publicRoom = feed.publicroom
            clickable = false
        } else {
            liveType = "秀场"
            // True only for feeds that are not isPRoom, entered by click, with single play enabled
            // and no privacy info.
            clickable =
                SinglePlayManager.isSingleEnabled() && feed.privacy_info == null && enterType == "点击"
        }
        startTime = SystemClock.elapsedRealtime()
        LiftCycle.getStates()[relateid] = false
    }
}
