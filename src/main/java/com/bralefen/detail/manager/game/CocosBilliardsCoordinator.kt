/*
 * Answers billiards requests with a fixed not-configured state. The status and capability JSON
 * both report supported as false with reason V2_NOT_CONFIGURED. dispatchPayload always passes to
 * replyUnsupported. waitForHostSession only suspends on GamePlatformHostViewSession.awaitReady.
 */
package com.bralefen.detail.manager.game

import android.app.Activity
import com.bralefen.detail.manager.game.platformv2.GamePlatformHostViewSession
import org.json.JSONArray
import org.json.JSONObject

/**
 * 桌球 Cocos 接入：当前仅返回未配置状态。
 */
internal class CocosBilliardsCoordinator {
    companion object {
        /**
         * Callback names must start with a letter or underscore and be 1 to 96 characters of
         * letters, digits and underscores.
         */
        private val CALLBACK_PATTERN = Regex("[A-Za-z_][A-Za-z0-9_]{0,95}")

        @JvmStatic
        fun getUnsupportedStatusJson(): String {
            return JSONObject()
                .put("version", 3)
                .put("supported", false)
                .put("engine", "cocos")
                .put("gameId", "billiards")
                .put("reason", "V2_NOT_CONFIGURED")
                .toString()
        }

        @JvmStatic
        fun getCapabilitiesJson(): String {
            // Re-parses the status JSON, so capabilities adds an empty array to the same five
            // fields.
            return JSONObject(getUnsupportedStatusJson())
                .put("capabilities", JSONArray())
                .toString()
        }

        internal suspend fun waitForHostSession() {
            GamePlatformHostViewSession.awaitReady()
        }

        internal fun dispatchPayload(
            activity: Activity?,
            payload: String,
            reply: (String, JSONObject) -> Unit
        ) {
            replyUnsupported(activity, payload, reply)
        }

        /** 回调名合法时回复未配置错误。 */
        internal fun replyUnsupported(
            activity: Activity?,
            payload: String,
            reply: (String, JSONObject) -> Unit
        ) {
            // A payload that fails to parse gets no reply at all.
            val root = try { JSONObject(payload) } catch (e: Exception) { return }
            val callback = root.optString("callback")
            // A missing or malformed callback name sends nothing; for example "9cb" is rejected
            // and "cb_9" is accepted.
            if (!CALLBACK_PATTERN.matches(callback)) return
            // Replies with errcode 7, and data carries state failed plus the same reason as the
            // status JSON.
            reply(callback, JSONObject()
                .put("errcode", 7)
                .put("errmsg", "桌球接入已升级，请等待应用完成新接入配置")
                .put("data", JSONObject().put("state", "failed").put("reason", "V2_NOT_CONFIGURED")))
        }
    }
}
