package com.bralefen.manager

import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.Request.JsonRequest

/**
 * The viewer's watch task of a live: started when the room is entered (and again after a scroll to
 * it), a scroll away is reported. Each is a fire-and-forget request with the room's ids.
 */
class WatchTaskManager {
    var liveId: String? = null
        private set
    private var released = false

    fun startWatchTask(liveId: String?, partyId: String?, tjdot: String?, from: String?) {
        if (released) return
        this.liveId = liveId
        send(HttpConstant.Mission.START_WATCH_TASK, liveId, partyId, tjdot, "from" to from)
    }

    fun reportScroll(liveId: String?, partyId: String?, tjdot: String?, streamId: String?) {
        if (released) return
        send(HttpConstant.Mission.REPORT_SCROLL, liveId, partyId, tjdot, "streamid" to streamId)
    }

    fun reset() {
        liveId = null
    }

    fun release() {
        reset()
        released = true
    }

    private fun send(url: String, liveId: String?, partyId: String?, tjdot: String?, extra: Pair<String, String?>) {
        val request = JsonRequest(1, url, null)
        request.addPostParameter("liveid", liveId.orEmpty())
        request.addPostParameter("partyid", partyId.orEmpty())
        request.addPostParameter("tjdot", tjdot.orEmpty())
        request.addPostParameter(extra.first, extra.second.orEmpty())
        HttpClient.executeAsync(request)
    }
}
