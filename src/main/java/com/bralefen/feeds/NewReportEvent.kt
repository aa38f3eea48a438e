package com.bralefen.feeds

import com.bralefen.finder.Finder
import org.json.JSONObject

/**
 * Reports what a viewer did with a feed that the server marks with a tracking dot ("pre" for a
 * preview shown, "play", "play_time"): the action is the event, sent with the dot through Finder.
 */
object NewReportEvent {

    @JvmStatic
    fun report(action: String, dot: String) {
        Finder.trackEventV3(action, JSONObject().put("dot", dot))
    }
}
