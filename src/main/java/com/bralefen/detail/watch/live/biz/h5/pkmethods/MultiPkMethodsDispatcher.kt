/*
 * Routes method calls from an H5 page to handlers: each key of the JSON object names a method and
 * its value is that method's argument. `dispatch` looks up every key in `methods` and logs any key
 * that has no handler. Each handler casts the value to the type it expects and ignores any other
 * type. Results leave through the two callbacks or by updating the state flows.
 */
package com.bralefen.detail.watch.live.biz.h5.pkmethods

import com.engine.logfile.logMessage
import com.engine.utils.JSONUtils
import com.bralefen.bean.AuchorBean
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import org.json.JSONObject

class MultiPkMethodsDispatcher(
    private val showGiftPanel: (ShowGiftBean) -> Unit,
    private val showMiniProfile: (AuchorBean) -> Unit,
) {
    val uiControlFlow = MutableStateFlow(H5UiControl())

    /**
     * With no replay and 1000 extra slots using DROP_OLDEST, emits never suspend; if collectors
     * lag, the oldest pending values are dropped.
     */
    val events = MutableSharedFlow<Boolean>(
        replay = 0,
        extraBufferCapacity = 1000,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )

    val gameStatusFlow = MutableStateFlow(false)

    private val mediaOptionsFlow = MutableStateFlow(false)

    // H5 方法名到处理函数的映射
    private val methods = mapOf<String, (Any) -> Unit>(
        "hideViews" to ::handleHideViews,
        "setGameStatus" to ::handleSetGameStatus,
        "showGift" to ::handleShowGift,
        "showMiniProfile" to ::handleShowMiniProfile,
        "showMediaOptionsView" to ::handleMediaOptionsView,
    )

    private fun handleHideViews(any: Any) {
        (any as? JSONObject)?.let {
            hideViewHelper(it, uiControlFlow, events)
        }
    }

    private fun handleMediaOptionsView(any: Any) {
        (any as? Boolean)?.let { show ->
            mediaOptionsFlow.update { show }
        }
    }

    private fun handleSetGameStatus(any: Any) {
        val status = any as? Int
        // Only an Int counts: 1 sets the flag true, 0 or 2 set it false, and a string or Long
        // leaves it unchanged.
        status?.let { gameStatusFlow.update { status == 1 } }
    }

    private fun handleShowGift(any: Any) {
        (any as? JSONObject)?.let { json ->
            parseShowGiftBean(json)?.let { bean ->
                showGiftPanel(bean)
            }
        }
    }

    private fun handleShowMiniProfile(any: Any) {
        (any as? JSONObject)?.optString("user")?.let { user ->
            if (user.isNotEmpty()) {
                JSONUtils.fromJson(AuchorBean::class.java, user)?.let { auth ->
                    showMiniProfile(auth)
                }
            }
        }
    }

    fun dispatch(params: JSONObject) {
        // One call can run several handlers, one per key.
        params.keys().forEach { key ->
            val action = methods[key]
            val any = params.opt(key)
            if (action == null || any == null) {
                logMessage("MultiPkMethodsImpl", "can not handle multiPkMethods = $key")
            } else {
                action(any)
            }
        }
    }

    companion object
}
