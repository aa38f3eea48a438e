package com.bralefen.rtc

import com.bralefen.rtc.info.RtcJoinBean
import org.json.JSONObject

/**
 * Holds the Int role codes for host and audience, and a join bean built from an empty JSON object.
 */
object RTCClientRoleType {
    /** Host */
    val hostRole = 1

    /** Audience */
    val audienceRole = 2

    val defaultJoinBean = RtcJoinBean(JSONObject())
}
