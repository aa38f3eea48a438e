/*
 * Asks a server for bundle updates and resolves local bundle file paths for callers. checkUpdate
 * initializes the shared config, posts the config's report JSON asynchronously, and on errno 0
 * hands the response data to the config to update its local bundles. Every outcome that reaches
 * the listener is reported to ReportManager, together with whether the request reset its URL on
 * retry and whether the URL differs from the one it started with.
 */
package com.bralefen.rnload

import android.text.TextUtils
import com.engine.logfile.logError
import com.engine.logfile.logMessage
import com.engine.utils.JSONUtils
import com.bralefen.apmlibrary.ReportManager
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.Request.JsonPostRequest
import com.bralefen.network.Request.JsonRequestListener
import org.json.JSONObject
import java.util.HashMap

object RNLoadManager {

    /**
     * Shared config singleton: checkUpdate writes updated bundles into it and getBundlePath reads
     * from it.
     */
    private val config = RNLoadConfig.getInstance()
    private val bundleVersions = HashMap<String, Int>()

    /**
     * Returns before any response arrives, so callers get no result directly; the outcome only
     * shows in the config's bundle state and in the reports.
     */
    fun checkUpdate() {
        logMessage("RNLoadManager", "RNLoad:checkUpdate:Start")
        config.initialize()
        val json = config.buildReportJson()
        // URL the request started with, compared later to detect a URL switch on retry
        var requestUrl = ""
        // Held so the listener can read the request's retry flag and current URL; it is nullable
        // because it is assigned only after executeAsync returns.
        var request: JsonPostRequest? = null
        val newRequest = JsonPostRequest(HttpConstant.RN.CHECK_UPDATE, object : JsonRequestListener {
            override fun onFailure(
                e: HttpError?,
                errno: Int,
                msg: String?,
                responseData: JSONObject?
            ) {
                val hasReset = request?.hasResetUrlOnRetry ?: false
                val newUrl = request?.url
                // TextUtils.equals treats two nulls as equal, so a null current URL against a
                // non-empty starting URL counts as changed.
                val changed = !TextUtils.equals(requestUrl, newUrl)
                logMessage(
                    "RNLoadManager",
                    "RNLoad:checkUpdate:onFailure:errno:" + errno + " errMsg:" + msg + " requestUrl:" + newUrl +
                            " hasResetUrlOnRetry:" + hasReset + " hasRequestUrlChanged:" + changed
                )
                // The error key joins errno and message, e.g. -1_返回结果为空 for a failed response, and
                // the detail field joins current and starting URL, e.g. b_a when the URL moved
                // from a to b.
                ReportManager.reportRequestResult(
                    "${errno}_$msg",
                    HttpConstant.HOST,
                    false,
                    "${newUrl}_$requestUrl",
                    hasReset,
                    changed
                )
            }


            override fun onResponse(json: JSONObject?) {
                // optInt yields 0 for a missing errno, so a non-null body without that field is
                // treated as success.
                if (json != null && json.optInt("errno") == 0) {
                    if (json != null) {
                        // A missing data object skips the bundle update but success is still
                        // reported below.
                        json.optJSONObject("data")?.let {
                            try {
                                // A parse exception, or a null result hitting !!, is caught and
                                // logged here, and the request is still reported as successful.
                                val obj = JSONUtils.fromJson(RNBundleResponse::class.java, it.toString())
                                config.updateLocalBundles(obj!!)
                            } catch (e: Exception) {
                                e.printStackTrace()
                                logError("RNLoadManager", "RNLoad:checkUpdate:parseJson", e)
                            }
                        }
                    }
                    val hasReset = request?.hasResetUrlOnRetry ?: false
                    val newUrl = request?.url
                    val changed = !TextUtils.equals(requestUrl, newUrl)
                    ReportManager.reportRequestResult(
                        "请求成功",
                        HttpConstant.HOST,
                        true,
                        "",
                        hasReset,
                        changed
                    )
                } else {
                    // A null body or non-zero errno goes through onFailure with errno -1, so the
                    // server's own errno is not in the report.
                    onFailure(null, -1, "返回结果为空", json)
                }
            }

        }, json
        )
        HttpClient.executeAsync(newRequest)
        request = newRequest
        requestUrl = newRequest.url
    }
    /**
     * Returns an empty string when the config has no bundle under name, so callers test for empty
     * rather than null.
     */
    fun getBundlePath(name: String): String {
        return config.getBundle(name)?.localPath ?: ""
    }

}
