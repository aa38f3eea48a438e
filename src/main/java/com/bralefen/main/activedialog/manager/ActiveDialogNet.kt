/*
 * Sends the activity-dialog requests and reports over HTTP. requestActivePop picks the live or
 * unlive endpoint and spaces live requests by the manager's flushSecond, using a time kept in
 * preferences. It hands the parsed DialogPopBean to ActiveDialogPopManager.processPopData, then
 * starts that scene's check if it is the current one. reportPop and reportClose send slot and
 * unique ids and notify the manager on success. Every call is asynchronous, and failures are
 * dropped without a retry.
 */
package com.bralefen.main.activedialog.manager

import com.engine.utils.JSONUtils
import com.bralefen.env.AppEnvLite
import com.bralefen.manager.PreferenceManagerLite
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.HttpUtilsLite
import com.bralefen.network.Request.JsonRequest
import com.bralefen.network.Request.JsonRequestListener
import com.bralefen.snackbar.DialogPopBean
import org.json.JSONObject

object ActiveDialogNet {
    /**
     * Preference key for the time in epoch millis of the last live request that was sent.
     */
    private const val lastRequestTimeKey = "DIALOG_LAST_REQUEST_TIME"

    /**
     * Stays false until this process sends its first live request, and while it is false the
     * flushSecond wait is skipped.
     */
    var livePopRequested = false

    @Volatile
    var loading = false

    /** Whether the main screen's (unlive) activity dialog was asked for in this process. */
    @Volatile
    private var unlivePopShown = false

    fun hasShown(): Boolean = unlivePopShown

    fun setShown(shown: Boolean) {
        unlivePopShown = shown
    }

    @JvmStatic
    fun requestActivePop(activePopType: ActivePopType) {
        // Runs before the network check, so the slot map still loads when the device is offline.
        ActiveDialogPopManager.loadSlotIdMap()
        // When offline, this returns before any state changes, so neither livePopRequested nor the
        // stored time moves.
        if (!HttpUtilsLite.isNetworkConnected(AppEnvLite.getContext())) return
        var allowLoad = true
        val url = when (activePopType) {
            ActivePopType.LIVE_POP -> {
                val currentTimeMillis = System.currentTimeMillis()
                val pastTime = PreferenceManagerLite.getLongPref(lastRequestTimeKey, 0L)
                val flushSecond = ActiveDialogPopManager.liveData.flushSecond
                // after the first live request, ask again only once flushSecond has passed
                allowLoad = !livePopRequested || (pastTime + flushSecond * 1000L) < currentTimeMillis
                // Set before any response arrives, so a request that later fails still counts as
                // the first one.
                if (allowLoad) livePopRequested = true
                // Written only when the request goes out, so blocked attempts do not restart the
                // wait.
                if (allowLoad) PreferenceManagerLite.putLongPref(lastRequestTimeKey, currentTimeMillis)
                HttpConstant.ActiveDialogPop.LIVE_POP
            }
            ActivePopType.UNLIVE_POP -> {
                HttpConstant.ActiveDialogPop.UNLIVE_POP
            }
        }
        // Only LIVE_POP can clear allowLoad; UNLIVE_POP always reaches the request.
        if (!allowLoad) return
        val listener = object : JsonRequestListener {
            override fun onResponse(jsonObject: JSONObject) {
                if (jsonObject.has("data")) {
                    // If "data" is missing or is not an object, the response is dropped without
                    // touching the manager.
                    val dataStr = jsonObject.optJSONObject("data")?.toString() ?: return
                    val dialogPopBean =
                        JSONUtils.fromJson(DialogPopBean::class.java, dataStr)
                    ActiveDialogPopManager.processPopData(dialogPopBean, activePopType)
                    // A late response for a scene the user has already left is stored but does not
                    // start a check.
                    if (activePopType == ActiveDialogPopManager.mCurrentSceneType) {
                        ActiveDialogPopManager.startCheck(activePopType)
                    }
                }
            }

            // Nothing is retried; for live pops the send time is already stored, so the next
            // attempt still waits flushSecond.
            override fun onFailure(
                e: HttpError?,
                errno: Int,
                msg: String?,
                jsonObject: JSONObject?
            ) {
            }
        }
        val request = JsonRequest(0, url, listener)
        HttpClient.executeAsync(request)
    }

    @JvmStatic
    fun reportClose(close: Int, slotId: String, uniqueId: String, popType: String?) {
        val listener = object : JsonRequestListener {
            override fun onResponse(jsonObject: JSONObject) {
                ActiveDialogPopManager.onReportSuccess()
            }

            override fun onFailure(
                e: HttpError?,
                errno: Int,
                msg: String?,
                jsonObject: JSONObject?
            ) {
            }
        }
        val request = JsonRequest(0, HttpConstant.ActiveDialogPop.REPORT_CLOSE, listener)
        request.addGetParameter("close", close.toString())
        request.addGetParameter("slotId", slotId)
        request.addGetParameter("uniqueId", uniqueId)
        popType?.let { request.addGetParameter("popType", popType) }
        HttpClient.executeAsync(request)
    }

    @JvmStatic
    fun reportPop(slotId: String, uniqueId: String, popType: String?, pop: String) {
        val listener = object : JsonRequestListener {
            override fun onResponse(jsonObject: JSONObject) {
                ActiveDialogPopManager.onReportSuccess()
            }

            override fun onFailure(
                e: HttpError?,
                errno: Int,
                msg: String?,
                jsonObject: JSONObject?
            ) {
            }
        }
        val request = JsonRequest(0, HttpConstant.ActiveDialogPop.REPORT_POP, listener)
        request.addGetParameter("slotId", slotId)
        request.addGetParameter("uniqueId", uniqueId)
        request.addGetParameter("pop", pop)
        popType?.let { request.addGetParameter("popType", popType) }
        HttpClient.executeAsync(request)
    }
}
