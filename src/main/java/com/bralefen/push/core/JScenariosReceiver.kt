/*
 * Receives geofence triggers sent to this service, whether by a bind or by a start command, and
 * reports each one twice. One report goes to FinderEventsManager on the calling thread, and the
 * other goes to the backend event endpoint on a new thread. handleFenceIntent accepts only intents
 * with one of the two fence actions and reads the fenceId and geoId extras, which may be null.
 * onFenceTriggered starts the server report first, so a failure in the FinderEventsManager call
 * cannot cancel a post already under way.
 */
package com.bralefen.push.core

import android.content.Intent
import android.os.Binder
import android.os.IBinder
import android.text.TextUtils
import cn.jpush.android.scenarios.service.SmartFenceService
import com.engine.logfile.logError
import com.bralefen.finder.event.FinderEventsManager
import com.bralefen.network.HttpConstant
import kotlin.concurrent.thread
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import java.util.concurrent.TimeUnit
import org.json.JSONObject

class JScenariosReceiver : SmartFenceService() {

    private val logTag = "JScenarios"

    private val huaweiFenceAction = "com.huawei.hms.location.action.common.geofence"

    private val jgFenceAction = "com.huawei.hms.location.action.jg.geofence"

    /**
     * Handles the intent, then returns a plain Binder with no interface of its own, so a binding
     * client gets no callable methods.
     */
    override fun onScenariosBind(intent: Intent?): IBinder {
        handleFenceIntent(intent)
        return Binder()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        handleFenceIntent(intent)
        return super.onStartCommand(intent, flags, startId)
    }

    private fun handleFenceIntent(intent: Intent?) {
        // A null intent is ignored, and an intent with any other action is dropped without a
        // report.
        if (intent == null) return
        if (TextUtils.equals(huaweiFenceAction, intent.action)
            || TextUtils.equals(jgFenceAction, intent.action)
        ) {
            val fenceId = intent.getStringExtra("fenceId")
            val geoId = intent.getStringExtra("geoId")
            onFenceTriggered(fenceId, geoId)
        }
    }

    private fun onFenceTriggered(fenceId: String?, geoId: String?) {
        try {
            reportFenceAsync(fenceId, geoId)
            FinderEventsManager.reportJPushGeoFence(fenceId, geoId)
            StringBuilder().apply {
                append("geoId:")
                append(geoId)
                append(" ,fenceId:")
                append(fenceId)
            }
        } catch (e: Exception) {
            logError(logTag, "onJupushLahuoException", e)
        }
    }

    private fun reportFenceAsync(fenceId: String?, geoId: String?) {
        // Each trigger starts its own thread, and exceptions there are caught inside
        // reportToServer, not by the catch in onFenceTriggered.
        thread(start = true) {
            reportToServer(fenceId, geoId)
        }
    }

    private fun reportToServer(fenceId: String?, geoId: String?) {
        try {
            val jsonData = JSONObject()
            // Null or empty ids are left out, so a trigger with neither id sends {} as the data
            // field.
            if (!fenceId.isNullOrEmpty()) jsonData.put("fenceId", fenceId)
            if (!geoId.isNullOrEmpty()) jsonData.put("geoId", geoId)

            val formBody = FormBody.Builder()
                .add("event", "jpush_lahuo")
                .add("time", (System.currentTimeMillis() / 1000).toString())
                .add("data", jsonData.toString())
                .build()

            val requestUrl = HttpConstant.toBackend(HttpConstant.FEED.Event)
            val request = Request.Builder()
                .url(requestUrl)
                .post(formBody)
                .build()

            // A new client with 10-second timeouts is built for every report, so no connection
            // state is shared between reports.
            val client = OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .build()

            client.newCall(request).execute().use { response ->
                StringBuilder().apply {
                    append("reportToServer response code: ")
                    append(response.code)
                }
            }
        } catch (e: Throwable) {
            logError(logTag, "reportToServer failure", e as? Exception)
        }
    }
}
