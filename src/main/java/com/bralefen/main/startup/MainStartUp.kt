/*
 * Fetches the list of startup actions from the server and passes the parsed list to
 * MainStartUpImpl, which runs them. The single instance is created lazily. requestActions cancels
 * any running actions before it starts a new request. cancel stops both the pending HTTP task and
 * the implementation.
 */
package com.bralefen.main.startup

import android.text.TextUtils
import com.bralefen.main.startup.bean.StartUpActionBean
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.HttpTask
import com.bralefen.network.Request.JsonRequest
import com.bralefen.network.Request.JsonRequestListener
import com.bralefen.push.core.BralefenPushUtils
import org.json.JSONObject

class MainStartUp private constructor() {
    private val impl: MainStartUpImpl = MainStartUpImpl()
    private var httpTask: HttpTask? = null

    fun cancel() {
        httpTask?.cancel()
        impl.cancel()
    }

    /**
     * Reflects only the implementation's state, not whether the HTTP request is still pending.
     */
    val isRunning: Boolean
        get() = impl.isRunning()

    fun requestActions() {
        if (impl.isRunning()) {
            // Cancels both the previous HTTP task and the running actions. If nothing is running,
            // httpTask is simply overwritten.
            cancel()
        }
        val listener: JsonRequestListener = object : JsonRequestListener {
            override fun onResponse(jsonObject: JSONObject?) {
                if (jsonObject != null) {
                    val data = jsonObject.optJSONObject("data")
                    if (data != null) {
                        val jsonArray = data.optJSONArray("actionList")
                        if (jsonArray != null) {
                            val list: MutableList<StartUpActionBean> = ArrayList()
                            val length = jsonArray.length()
                            for (i in 0 until length) {
                                val json = jsonArray.optJSONObject(i)
                                val bean = StartUpActionBean()
                                // Missing fields fall back to the org.json defaults: an empty
                                // string for the string fields and 0 for triggerDepend and delay.
                                bean.actionId = (json.optString("actionId"))
                                bean.activityId = (json.optString("activityId"))
                                bean.triggerDepend = (json.optInt("triggerDepend"))
                                bean.delay = (json.optLong("delay"))
                                bean.schema = (json.optString("schema"))
                                // Inserts the canreplace flag into inner-center links. For
                                // example, "goto/center_inner?url=x" becomes
                                // "goto/center_inner?canreplace=1&url=x". A schema containing
                                // "canreplace" anywhere is left unchanged.
                                if (!TextUtils.isEmpty(bean.schema) && bean.schema!!.contains("goto/center_inner?url=")) {
                                    if (!bean.schema!!.contains("canreplace")) {
                                        bean.schema = bean.schema!!.replace(
                                            "goto/center_inner?url=",
                                            "goto/center_inner?canreplace=1&url="
                                        )
                                    }
                                }
                                bean.extend = json.optJSONObject("extend")
                                list.add(bean)
                            }
                            // Runs only when both data and actionList are present, so an empty
                            // array sets an empty list. A response without them changes nothing
                            // and does not count as a failure.
                            impl.setActions(list)
                        }
                    }
                }
            }

            override fun onFailure(error: HttpError?, errno: Int, msg: String?, data: JSONObject?) {
                BralefenPushUtils.onStartUpRequestFailed()
            }
        }
        val request: JsonRequest = JsonRequest(HttpConstant.HOME.STARTUP_ACTIONS, listener)
        httpTask = HttpClient.executeAsync(request)
    }

    companion object {
        /**
         * SYNCHRONIZED makes concurrent first accesses create a single instance.
         */
        private val instanceLazy: Lazy<MainStartUp> = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            MainStartUp()
        }

        @JvmStatic
        val instance: MainStartUp
            get() = instanceLazy.value
    }
}
