/*
 * Loads the party-room category list from the network and publishes it through two LiveData
 * streams that the container fragment observes. categoriesLiveData carries the parsed list, or
 * null when the response has no data, and failureLiveData carries a message when the device is
 * offline or the request fails. requestCategories checks connectivity first, then sends an
 * asynchronous request with an empty parameter map and parses the categories array of the response
 * body.
 */
package com.bralefen.staggeredfeed.sub.audio

import androidx.compose.runtime.internal.StabilityInferred
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.rallavel.lib.tabindiactorlib.bean.TitleCategoryBean
import com.bralefen.env.AppEnvLite
import com.bralefen.kotlin.Failure
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.HttpRequest
import com.bralefen.network.HttpUtilsLite
import com.bralefen.network.R
import com.bralefen.network.Request.ModelRequest
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.thread.ThreadUtils
import com.bralefen.utils.StringUtilsLite
import com.lidroid.xutils.BaseBean
import org.json.JSONArray
import org.json.JSONObject

@StabilityInferred(parameters = 0)
class PartyRoomContainerViewModel : ViewModel() {

    /**
     * Holds null when the response or its data is missing, and an empty list when the array has no
     * objects; the fragment shows its empty view for both.
     */
    val categoriesLiveData: MutableLiveData<List<TitleCategoryBean>?> =
        MutableLiveData()

    val failureLiveData: MutableLiveData<Failure> = MutableLiveData()

    // 解析分类列表
    private fun parseCategories(myArray: JSONArray?): List<TitleCategoryBean>? {
        // Entries that are not JSON objects are skipped. An object that TitleCategoryBean.fromJSON
        // turns into null makes checkNotNull throw IllegalStateException rather than being
        // dropped.
        myArray ?: return null
        val list = ArrayList<TitleCategoryBean>()
        val length = myArray.length()
        for (i in 0 until length) {
            val obj = myArray.optJSONObject(i)
            obj?.let {
                val category = checkNotNull(TitleCategoryBean.fromJSON(it))
                list.add(category)
            }
        }
        return list
    }

    // 请求接口
    fun requestCategories() {
        // When offline, the failure is set right away and no request is sent.
        if (!HttpUtilsLite.isNetworkAvailable(AppEnvLite.getContext())) {
            this.failureLiveData.setValue(
                Failure.MsgFailure(
                    StringUtilsLite.getString(
                        R.string.h
                    )
                )
            )
            return
        }
        // 请求数据
        val listener = object : ModelRequestListener<BaseBean?> {
            override fun onAsyncResponse(response: BaseBean?) {
                // A body that is not valid JSON makes JSONObject throw here, before anything is
                // posted, and a missing categories key yields null.
                val fetchedCategories =
                    response?.data?.let {
                        parseCategories(JSONObject(it).optJSONArray("categories"))
                    }
                // setValue must run on the main thread, so the parsed list is handed to it through
                // runOnMainThread.
                ThreadUtils.runOnMainThread {
                    this@PartyRoomContainerViewModel.categoriesLiveData.setValue(
                        fetchedCategories
                    )
                }
            }

            override fun onResponse(response: BaseBean?) {
            }

            override fun onFailure(
                e: HttpError?,
                errno: Int,
                msg: String?,
                response: BaseBean?,
            ) {
                // A null msg gives an empty failure message.
                this@PartyRoomContainerViewModel.failureLiveData.setValue(Failure.MsgFailure(msg ?: ""))
            }
        }
        val request: HttpRequest<*> =
            ModelRequest(0, HttpConstant.FEED.PARTY_ROOM_CATEGORIES, listener)
        val map = HashMap<String, String>()
        request.setGetParameter(map)
        HttpClient.executeAsync(request)
    }
}
