/*
 * Top-level helpers for the main screen that start network loads, wire shared singletons and tie
 * work to the activity lifecycle. Each request is built with a listener and handed to
 * HttpClient.executeAsync, so its results arrive later through callbacks. Those callbacks store
 * results in shared holders: the intimacy cache, and the nearby injection and category setters.
 * Other helpers collect an immersive-state flow, install the feeds interface, and start the dialog
 * queue after a delay.
 */
package com.bralefen.main

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.engine.logfile.logMessage
import com.engine.utils.JSONUtils
import com.bralefen.bean.UserIntimacy
import com.bralefen.bean.UserIntimacyCache
import com.bralefen.bean.hjfeedcategory.HjFeedCategory
import com.bralefen.env.AppEnvLite
import com.bralefen.feeds.banner.BannerItem
import com.bralefen.manager.DialogQueueManager
import com.bralefen.manager.EventBusManager
import com.bralefen.minisizewatch.MinisizeWatchInfo
import com.bralefen.nearby.InjectHelper
import com.bralefen.nearby.NearbyInterfaceImpl
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.HttpUtils
import com.bralefen.network.Request.JsonRequest
import com.bralefen.network.Request.JsonRequestListener
import com.bralefen.network.Request.ModelRequest
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.staggeredfeed.sub.pk.PKFeedAdapter
import com.bralefen.staggeredfeed.sub.pk.PKInjectHelper
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import org.json.JSONObject

private val logTag = "MainActivityHelper"

/**
 * Asks for the fishpond intimacy data. Only a non-null body reaching onResponse replaces the value
 * in UserIntimacyCache.
 */
fun loadUserIntimacy() {
    val request = ModelRequest(
        0,
        HttpUtils.buildUrl(
            HttpConstant.USER_INTIMACY_URL,
            hashMapOf("type" to "fishpond")
        ),
        object : ModelRequestListener<UserIntimacy> {
            override fun onAsyncResponse(bean: UserIntimacy?) {

            }

            override fun onFailure(e: HttpError, errno: Int, msg: String, response: UserIntimacy?) {

            }

            override fun onResponse(response: UserIntimacy?) {
                response?.let {
                    UserIntimacyCache.INSTANCE.setUserIntimacy(it)
                }
            }
        }
    )
    HttpClient.executeAsync(request)
}

/**
 * The collection runs while the activity is at least CREATED. Each value goes to setImmerseState,
 * and a true value also posts a MinisizeWatchInfo with state 0 on the event bus.
 */
fun MainActivity.handleImmerseShowState(immerseState: Flow<Boolean>) {
    lifecycleScope.launch {
        repeatOnLifecycle(Lifecycle.State.CREATED) {
            immerseState.collect {
                setImmerseState(it)
                if(it) {
                    val watchInfo = MinisizeWatchInfo()
                    watchInfo.setState(0)
                    EventBusManager.getInstance().getEventBus().post(watchInfo)
                }
            }
        }
    }
}

fun registerPkFeedListener() {
    PKInjectHelper.setListener(object : PKFeedAdapter.Listener {
        override fun onItemClick(item: BannerItem, position: Int) {

        }
    })
}

/**
 * Fully qualified because a different InjectHelper, from the nearby package, is imported. This
 * installs the FeedsInterfaceImpl object as the feeds interface.
 */
fun initHelper() {
    com.bralefen.feeds.InjectHelper.feedsInterface = com.bralefen.feeds.FeedsInterfaceImpl
}

/**
 * select is called at most once per load. A null body stops with a log line, and a nearby sub
 * category wins over the default. Restricted mode suppresses selection. Otherwise select gets
 * default_rank_name, or "live" when that is null.
 */
fun loadFeedCategory(select: (String) -> Unit) {
    val request = JsonRequest(
        0,
        HttpConstant.TitleCategory.URL,
        object : JsonRequestListener {
            override fun onFailure(e: HttpError?, errno: Int, msg: String?, jsonObject: JSONObject?) {
                logMessage(logTag, "${HttpConstant.TitleCategory.URL} failedHttpError: ${e?.message} errno:$errno msg:$msg jsonObject:${jsonObject?.toString() ?: "null"}")
            }

            override fun onResponse(response: JSONObject?) {
                if (response == null) {
                    logMessage(logTag, "load category failed,json is null")
                    return
                }
                response.optJSONObject("data")?.let { data ->
                    val json = data.toString()
                    if (json.isNotEmpty()) {
                        val categoryResponse = JSONUtils.fromJson(
                            HjFeedCategory::class.java,
                            json
                        )
                        val ab = categoryResponse?.let {
                            jumpWhenHasNearBy(it)
                        } ?: false
                        if (ab) {
                            return
                        }
                        // This check comes after the nearby jump, so in restricted mode a nearby
                        // category is still injected. Only the default selection is skipped.
                        if(AppEnvLite.isRestrictedMode()) {
                            return
                        }
                        categoryResponse?.let {
                            select(it.default_rank_name ?: "live")
                        }
                    }
                }
            }
        }
    )
    HttpClient.executeAsync(request)
}

// Hands the first nearby sub category to the nearby feature and reports whether one was found
private fun jumpWhenHasNearBy(response: HjFeedCategory): Boolean {
    response.categories?.forEach { item ->
        item.sub?.forEach { sub ->
            if (sub.isNearbyLike || sub.isNearby) {
                // The return true is a non-local return out of both inline forEach loops. Later
                // matches are therefore never injected.
                InjectHelper.injectNearby(sub)
                NearbyInterfaceImpl.setNearbyCategory(sub)
                return true
            }
        }
    }
    return false
}

/**
 * The 3000 ms delay runs in the activity's lifecycleScope. invokeOnCompletion releases the manager
 * on normal finish and on cancellation. If the activity is destroyed during the delay, start is
 * never called but release still runs.
 */
fun showUpgrade(activity: FragmentActivity) {
    val manager = DialogQueueManager(activity)
    activity.lifecycleScope.launch {
        delay(3000)
        manager.start()
    }.invokeOnCompletion {
        manager.release()
    }
}
