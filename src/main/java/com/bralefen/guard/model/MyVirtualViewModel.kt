/*
 * Holds the state of a virtual PK screen as LiveData. requestData fetches the PK info for the
 * current uid. A successful response publishes pkInfo, from which tabs and sides are derived, and
 * then starts requestSwitches and requestNotice. Switch and arena states from the server and from
 * PushArenaRecord events are merged into two shared maps, which are posted whole after each
 * update. The ViewModel registers with the EventBus when it is built, and unregisters and cancels
 * the stored notice request in onCleared.
 */
package com.bralefen.guard.model

import android.text.TextUtils
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import com.bralefen.env.AppEnvLite
import com.bralefen.guard.dialog.bean.MyVirtualPKInfo
import com.bralefen.guard.dialog.bean.Side
import com.bralefen.guard.dialog.bean.Tab
import com.bralefen.guard.dialog.net.VirtualGuardNet
import com.bralefen.manager.EventBusManager
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.HttpRequest
import com.bralefen.network.HttpTask
import com.bralefen.network.Request.JsonRequestListener
import com.bralefen.network.Request.ModelRequest
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.push.PushArenaRecord
import com.bralefen.user.UserUtilsLite
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

class MyVirtualViewModel : ViewModel() {

    init {
        if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().register(this)
        }
    }

    /**
     * Set only by requestNotice, so it is the only request that onCleared cancels.
     */
    private var requestTask: HttpTask? = null

    val pkInfo = MutableLiveData<MyVirtualPKInfo>()

    /**
     * Collects every key from both state endpoints and from push records. Entries are overwritten
     * but never removed, and the same map instance is posted to pushStatesLive each time.
     */
    private val pushStates: HashMap<String, Boolean> = HashMap()

    val pushStatesLive: MutableLiveData<HashMap<String, Boolean>> = MutableLiveData()

    val noticeLive: MutableLiveData<VirtualNoticeBean> = MutableLiveData()

    /**
     * Gets arena-state keys and pushed keys, but not keys from the switch endpoint. It is also
     * posted as the same instance every time.
     */
    private val switchStates: HashMap<String, Boolean> = HashMap()

    val switchStatesLive: MutableLiveData<HashMap<String, Boolean>> = MutableLiveData()

    /**
     * Recomputed whenever pkInfo is set, and null when the info has no tab list.
     */
    val tabs = pkInfo.map { filterTabs(it) }

    val sides = pkInfo.map { filterSides(it) }

    val routeLive = MutableLiveData<H5RouteBean>()

    private val arenaStateLive = MutableLiveData<ArenaState>()

    val arenaState: MutableLiveData<ArenaState>
        get() = arenaStateLive

    // Drops entries whose required Android version is newer than the app version
    private fun filterSides(info: MyVirtualPKInfo): List<Side>? {
        // A null side list yields null rather than an empty list. For example, an entry needing a
        // newer version than the running app is dropped, while an entry needing the same version
        // is kept.
        return info.side?.filterNot { AppEnvLite.compareVersion(it.androidVersion, AppEnvLite.getVersionName()) == 1 }
    }

    private fun filterTabs(info: MyVirtualPKInfo): List<Tab>? {
        // Applies the same version rule as filterSides, to tabs.
        return info.tab?.filterNot { AppEnvLite.compareVersion(it.androidVersion, AppEnvLite.getVersionName()) == 1 }
    }

    /**
     * Reports the index, within the filtered tabs, of the first tab whose actionType matches the
     * bean's, and always passes null as the JSON argument. If no tab matches or tabs are not
     * loaded yet, the callback is not called.
     */
    fun findTabPosition(bean: H5RouteBean, position: (Int, JSONObject?) -> Unit) {
        tabs?.apply {
            value?.forEachIndexed { index, item ->
                if (TextUtils.equals(item.actionType, bean.actionType)) {
                    position(index, null)
                    // This non-local return exits findTabPosition itself, so only the first match
                    // is reported.
                    return
                }
            }
        }

    }


    fun requestNotice() {
        requestTask =
            VirtualGuardNet.requestNotice(object : ModelRequestListener<VirtualNoticeBean> {
                override fun onAsyncResponse(bean: VirtualNoticeBean?) {
                }

                override fun onFailure(
                    e: HttpError,
                    errno: Int,
                    error: String,
                    response: VirtualNoticeBean?
                ) {
                }

                override fun onResponse(response: VirtualNoticeBean?) {
                    // A notice is published only when both title and message are non-empty;
                    // otherwise noticeLive keeps its previous value.
                    if (response != null && !TextUtils.isEmpty(response.title) && !TextUtils.isEmpty(
                            response.message
                        )
                    ) {
                        noticeLive.setValue(response)
                    }
                }
            })
    }

    fun requestSwitches() {
        VirtualGuardNet.requestSwitchStates(object : JsonRequestListener {
            override fun onResponse(response: JSONObject?) {
                val data = response?.optJSONObject("data")
                if (data != null) {
                    val iterator = data.keys()
                    while (iterator.hasNext()) {
                        val key = iterator.next()
                        // optBoolean gives false for a value that is neither a boolean nor a
                        // boolean string.
                        pushStates[key] = data.optBoolean(key)
                    }
                    // Skips posting only when nothing has ever been stored in pushStates.
                    if (!pushStates.isEmpty()) {
                        pushStatesLive.setValue(pushStates)
                    }
                }
            }

            override fun onFailure(
                e: HttpError?,
                errno: Int,
                error: String?,
                jsonObject: JSONObject?
            ) {
            }

        })
        // Sent right after the switch request without waiting for it, so the two responses can
        // arrive in either order. Both write to pushStates, and for a shared key the later
        // response wins.
        VirtualGuardNet.requestArenaStates(object : JsonRequestListener {
            override fun onResponse(response: JSONObject?) {
                val data = response?.optJSONObject("data")
                if (data != null) {
                    val iterator = data.keys()
                    while (iterator.hasNext()) {
                        val key = iterator.next()
                        val state = data.optBoolean(key)
                        pushStates[key] = state
                        switchStates[key] = state
                    }
                    // Posts both maps even when data has no keys, unlike the switch branch.
                    pushStatesLive.setValue(pushStates)
                    switchStatesLive.setValue(switchStates)
                }
            }

            override fun onFailure(
                e: HttpError?,
                errno: Int,
                error: String?,
                jsonObject: JSONObject?
            ) {
            }

        })
    }

    fun postRoute(bean: H5RouteBean) {
        routeLive.setValue(bean)
    }

    fun updateArenaState(state: ArenaState?) {
        // A null state is ignored, so arenaStateLive keeps its last value.
        if (state != null) {
            // When PKING is followed by DESTORYED, observers receive DESTORYED_WITHREFRESH instead
            // of plain DESTORYED. A destroy arriving in any other state is posted unchanged.
            if (arenaStateLive.value == ArenaState.ARENA_PK_PKING && state == ArenaState.ARENA_PK_DESTORYED) {
                arenaStateLive.setValue(ArenaState.ARENA_PK_DESTORYED_WITHREFRESH)
            } else {
                arenaStateLive.setValue(state)
            }
        }
    }

    /**
     * start runs before the request is built. end receives true and null on success, or false and
     * the error text on failure.
     */
    fun requestData(requestUICallback: RequestUICallback) {
        requestUICallback.start?.invoke()
        val request: HttpRequest<MyVirtualPKInfo> = ModelRequest(HttpConstant.VirtualPK.PK_INFO,
            object : ModelRequestListener<MyVirtualPKInfo> {
                override fun onAsyncResponse(bean: MyVirtualPKInfo?) {
                }

                override fun onFailure(
                    e: HttpError,
                    errno: Int,
                    error: String,
                    response: MyVirtualPKInfo?
                ) {
                    requestUICallback.end?.invoke(false, error)
                }

                override fun onResponse(response: MyVirtualPKInfo?) {
                    // end runs before pkInfo is set, so during the callback tabs and sides still
                    // hold their previous values.
                    requestUICallback.end?.invoke(true, null)
                    // A null response leaves pkInfo unchanged, but the switch and notice requests
                    // still run.
                    if (response != null) {
                        pkInfo.setValue(response)
                    }
                    requestSwitches()
                    requestNotice()
                }
            })
        request.addGetParameter("uid", UserUtilsLite.getUid())
        HttpClient.executeAsync(request)
    }

    override fun onCleared() {
        super.onCleared()
        requestTask?.cancel()
        if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().unregister(this)
        }
    }

    /**
     * Delivered on the main thread, where setValue must be called.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(record: PushArenaRecord?) {
        if (record != null) {
            record.map?.forEach {
                val key = it.key
                val value = it.value
                pushStates[key] = value
                switchStates[key] = value
            }
        }

        // Both maps are reposted even for a null record or a record with a null map, so observers
        // get an update on every event.
        pushStatesLive.setValue(pushStates)
        switchStatesLive.setValue(switchStates)
    }
}
