/*
 * Event pairing a message code with a JSON payload, handed out through a thread-safe pool holding
 * up to five reusable instances.
 */
package com.bralefen.h5plugin.bean

import androidx.core.util.Pools
import org.json.JSONObject

class H5ChatPushEvent {
    var messageCode: Int = 0
    var json: JSONObject? = null

    override fun toString(): String {
        return "H5ChatPushEvent{messageCode=" + this.messageCode + ", json='" + this.json + "'}"
    }

    companion object {
        private val pool = Pools.SynchronizedPool<H5ChatPushEvent>(5)
        fun obtain(messageCode: Int, json: JSONObject?): H5ChatPushEvent {
            // Both fields are assigned on every obtain, so a pooled instance never keeps a
            // previous code or payload.
            val event = obtainFromPool()
            event.messageCode = messageCode
            event.json = json
            return event
        }

        private fun obtainFromPool(): H5ChatPushEvent {
            return pool.acquire() ?: H5ChatPushEvent()
        }
    }
}
