/*
 * Extracts an event type from a push click payload and reports it, with the current uid, as a
 * broadcastPushClick event. Nothing is reported when the payload or either nested field is empty.
 */
package com.bralefen.push

import android.text.TextUtils

import com.bralefen.finder.event.FinderEvents
import com.bralefen.finder.event.FinderEventsManager
import com.bralefen.user.UserUtilsLite

import org.json.JSONObject

/**
 * 专项统计：push 点击.
 */
object SpecializedPushStatistics {
    /**
     * The payload is parsed twice: its "text" field must itself be a JSON string containing
     * "unique_key". For example, {"text":"{\"unique_key\":\"k1\"}"} reports event_type "k1".
     * Malformed JSON at either level is caught and only printed.
     */
    fun reportPushClick(extends: String) {
        try {
            if (!TextUtils.isEmpty(extends)) {
                val pushData = JSONObject(extends).optString("text", "")
                if (pushData.isNotEmpty()) {
                    val eventType = JSONObject(pushData).optString("unique_key", "")
                    if (eventType.isNotEmpty()) {
                        StringBuilder()
                            .append("push埋点 : event :broadcast_push_click , eventType: ")
                            .append(eventType)
                        val map = HashMap<String, String>()
                        map["uid"] = UserUtilsLite.getUid()
                        map["event_type"] = eventType
                        FinderEventsManager.reportEvent(FinderEvents.broadcastPushClick, map)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
