/*
 * Fetches layout detail JSON by layout name over HTTP and caches it in memory per name, through a
 * shared instance. getLayout answers from the cache at once when it can. Otherwise it starts an
 * asynchronous GET that sends every map entry as a query parameter, and on a successful reply it
 * stores data.detail and hands it to the listener. clear empties the cache, cancels the running
 * task and marks results as stale, so a late reply is dropped until the next getLayout call.
 */
package com.prinono.zego.manager

import com.engine.logfile.LogManager
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.HttpRequest
import com.bralefen.network.HttpTask
import com.bralefen.network.Request.JsonRequest
import com.bralefen.network.Request.JsonRequestListener
import java.util.HashMap
import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONObject

class ChangeLayoutManager {

    private var mHttpTask: HttpTask? = null

    /**
     * Cache from layout name to its detail object, filled only by successful responses.
     */
    private val mMap = HashMap<String, JSONObject>()
    private val isClear = AtomicBoolean(false)

    /**
     * Name of the most recent request, used with isGeting to skip repeated requests.
     */
    private var lastGetKey = ""
    private val isGeting = AtomicBoolean(false)

    fun clear() {
        isClear.set(true)
        mMap.clear()
        if (null != mHttpTask) {
            mHttpTask!!.cancel()
        }
        mHttpTask = null
    }


    /**
     * A map without the LAYOUT_NAME key does nothing. Example: if two calls ask for the same
     * uncached name while the first request is in flight, only one request is sent and the second
     * listener is never called.
     */
    fun getLayout(map: HashMap<String, String>, listener: layoutSyncDataListener) {
        isClear.set(false)
        val name = map[LAYOUT_NAME]
        if (name != null) {
            val jsonObject = mMap[name]
            if (null != jsonObject) {
                if (!isClear.get()) {
                    listener.onLayout(jsonObject)
                }
            } else {
                if (isGeting.get() && lastGetKey == name) {
                    return
                }
                lastGetKey = name
                isGeting.set(true)
                val request: HttpRequest<JSONObject> = JsonRequest(
                    0,
                    HttpConstant.MultiPk.CHANGE_LAYOUT,
                    object : JsonRequestListener {
                        // Failures only log: the listener is not called and nothing is cached, so
                        // a later call retries.
                        override fun onFailure(
                            httpError: HttpError?,
                            errno: Int,
                            msg: String?,
                            jsonObject: JSONObject?
                        ) {
                            mHttpTask = null
                            isGeting.set(false)
                            LogManager.getInstance().log(TAG, "onFailure $errno , $msg");
                        }

                        override fun onResponse(jsonResult: JSONObject?) {
                            mHttpTask = null
                            isGeting.set(false)
                            if (isClear.get()) {
                                return
                            }
                            // Only errno 0 with a data.detail object counts; any other reply is
                            // ignored without calling the listener.
                            if (jsonResult != null && jsonResult.optInt(
                                    "errno"
                                ) == 0
                            ) {
                                if (jsonResult != null) {
                                    val data =
                                        jsonResult.optJSONObject("data")
                                    if (data != null) {
                                        val jsonData = data.optJSONObject("detail")
                                        if (jsonData != null) {
                                            mMap[name] = jsonData
                                            listener.onLayout(jsonData)
                                            return
                                        }
                                    }
                                }
                            }
                        }
                    })
                for ((key, value) in map) {
                    request.addGetParameter(key, value)
                }
                mHttpTask = HttpClient.executeAsync(request)
            }
        }
    }

    interface layoutSyncDataListener {
        fun onLayout(jsonData: JSONObject)
    }

    companion object {
        const val LAYOUT_NAME = "layout_name"
        const val TAG = "ChangeLayoutManager"
        val instance = ChangeLayoutManager()
    }
}
