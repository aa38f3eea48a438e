package com.bralefen.home

import com.engine.utils.JSONUtils
import com.bralefen.bean.hjfeedcategory.HjFeedCategory
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.Request.JsonRequest
import com.bralefen.network.Request.JsonRequestListener
import kotlinx.coroutines.suspendCancellableCoroutine
import org.json.JSONObject
import kotlin.coroutines.resume

/** Loads the home categories from the TitleCategory endpoint. */
object HjFeedCategoryManager {

    /** Set once the home top bar has shown a third category. */
    @Volatile
    var thirdCategoryShown = false
        private set

    fun setThirdCategoryShown(shown: Boolean) {
        thirdCategoryShown = shown
    }

    /** The categories of the answer's data, or null when the request fails or data is missing. */
    suspend fun loadCategory(): HjFeedCategory? = suspendCancellableCoroutine { con ->
        val request = JsonRequest(0, HttpConstant.TitleCategory.URL, object : JsonRequestListener {
            override fun onFailure(e: HttpError?, errno: Int, msg: String?, jsonObject: JSONObject?) {
                if (con.isActive) con.resume(null)
            }

            override fun onResponse(response: JSONObject?) {
                val data = response?.optJSONObject("data")
                val category = data?.let { JSONUtils.fromJson(HjFeedCategory::class.java, it.toString()) }
                if (con.isActive) con.resume(category)
            }
        })
        HttpClient.executeAsync(request)
    }
}
