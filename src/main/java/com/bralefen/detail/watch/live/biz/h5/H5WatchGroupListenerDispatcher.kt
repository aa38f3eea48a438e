/*
 * Bridges calls from an H5 page on the live-watch screen to native code by overriding the hooks of
 * AbstractH5WatchGroupListener. Some page data is pushed into flows that the screen collects:
 * layout, readiness, gift platform, and the PK dispatcher's own flows. Other calls go straight to
 * a collaborator: DyViewHolder, H5SyncHelper, the PK dispatcher or one of three constructor
 * callbacks. Sync requests arrive as JSON, are parsed into request beans, and are answered from
 * the helper's data. Knight-group clicks check sign-in first, then ask the network which page to
 * open.
 */
package com.bralefen.detail.watch.live.biz.h5

import android.app.Activity

import com.engine.utils.JSONUtils
import com.bralefen.base.BaseFragmentActivity
import com.bralefen.detail.watch.live.biz.h5.dy.DyViewHolder
import com.bralefen.detail.watch.live.biz.h5.giftplatform.H5GiftPlatform
import com.bralefen.detail.watch.live.biz.h5.giftplatform.parseH5GiftPlatform
import com.bralefen.detail.watch.live.biz.h5.pkmethods.MultiPkMethodsDispatcher
import com.bralefen.detail.watch.live.biz.h5.sync.H5RegisterSyncRequest
import com.bralefen.detail.watch.live.biz.h5.sync.H5SyncHelper
import com.bralefen.detail.watch.live.biz.h5.sync.H5SyncRequest
import com.bralefen.giftnew.event.DismissGiftPanelEvent
import com.bralefen.h5plugin.bean.JSBridgeBean
import com.bralefen.knightgroup.NetManagerUtils
import com.bralefen.manager.EventBusManager
import com.bralefen.user.UserUtilsLite
import com.bralefen.utils.ActivityJumpUtils
import com.bralefen.utils.LivingLog

import com.bralefen.base.disturb.DialogDisturbWatcher
import com.bralefen.apmlibrary.ReportManager
import com.bralefen.knightgroup.activities.KnightGroupBelongsActivity
import com.bralefen.knightgroup.activities.KnightGroupListActivity
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import com.bralefen.knightgroup.bean.KnightGroupMyClubInfo
import com.bralefen.network.HttpError
import com.bralefen.network.Request.ModelRequestListener

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

import org.json.JSONArray
import org.json.JSONObject

/**
 * Besides the flows, the class holds no mutable state of its own. When activity or dyViewHolder is
 * null, the calls that need them do nothing.
 */
class H5WatchGroupListenerDispatcher(
    private val activity: Activity?,
    private val syncHelper: H5SyncHelper,
    private val pkMethodsDispatcher: MultiPkMethodsDispatcher,
    private val dyViewHolder: DyViewHolder?,
    private val registerCallback: (String?, String?, JSONObject?) -> Unit,
    private val multiLinkMicCallBack: (JSBridgeBean) -> Unit,
    private val gradualConfigCallBack: (String, JSONObject?) -> Unit
) : AbstractH5WatchGroupListener() {

    /**
     * These are the PK dispatcher's own flow instances, not copies, so collectors here observe the
     * same streams.
     */
    val flagFlow = pkMethodsDispatcher.gameStatusFlow
    val uiControlFlow = pkMethodsDispatcher.uiControlFlow
    /**
     * Starts as null until the page sends a gift platform. As a StateFlow it keeps only the latest
     * value and skips equal repeats.
     */
    val giftPlatformFlow = MutableStateFlow<H5GiftPlatform?>(null)

    /** The page's layout data, and whether a click asked for it (false: the page sent it). */
    val jsonDataFlow = MutableSharedFlow<Pair<JSONObject, Boolean>>(0, 16, BufferOverflow.DROP_OLDEST)

    /** The page is ready and pulls the room's data. */
    val pullFlow = MutableSharedFlow<Unit>(0, 1, BufferOverflow.DROP_OLDEST)

    /**
     * jsonDataFlow has no replay and a 16-slot buffer that drops the oldest, so tryEmit never
     * fails here. Layouts sent while nothing collects are lost, and a 17th unconsumed layout
     * pushes out the first. Null messages are ignored.
     */
    override fun onLayoutUpdate(msg: JSONObject?) {
        if (msg != null) jsonDataFlow.tryEmit(msg to false)
    }

    /**
     * pullFlow buffers one signal and drops older ones, so repeated ready calls before a collector
     * runs collapse into a single pull.
     */
    override fun onPluginReady() {
        pullFlow.tryEmit(Unit)
    }

    /**
     * Non-null params go to the view holder and are echoed back as the reply, even when there is
     * no holder. Only null params fall through to the base class's reply.
     */
    override fun handleDyCall(method: String?, params: JSONObject?): JSONObject {
        if (params != null) {
            dyViewHolder?.handleMethod(method, params)
            return params
        }
        return super.handleDyCall(method, params)
    }

    /**
     * Unlike handleDyCall, the reply here always comes from the base class; the holder only sees
     * the params.
     */
    override fun notifyDyParams(params: JSONObject?): JSONObject {
        if (params != null) {
            dyViewHolder?.handleExtraParams(params)
        }
        return super.notifyDyParams(params)
    }

    /**
     * The base hook runs first, then the holder. Null params reach only the base.
     */
    override fun notifyDyEvent(params: JSONObject?) {
        super.notifyDyEvent(params)
        if (params != null) {
            dyViewHolder?.handleParams(params)
        }
    }

    /**
     * PK methods are forwarded to the dispatcher, but the page always gets the base class's
     * default reply.
     */
    override fun handlePkMethod(params: JSONObject?): JSONObject {
        if (params != null) {
            pkMethodsDispatcher.dispatch(params)
        }
        return super.handlePkMethod(params)
    }

    /**
     * A reset reaches the dispatcher's collectors as a true emitted on its events flow.
     */
    override fun resetPkState() {
        super.resetPkState()
        pkMethodsDispatcher.events.tryEmit(true)
    }

    /**
     * Params are round-tripped through a JSON string to build the request bean. When JSONUtils
     * yields null, nothing is registered.
     */
    override fun registerSync(params: JSONObject?) {
        if (params != null) {
            val request = JSONUtils.fromJson(H5RegisterSyncRequest::class.java, params.toString())
            if (request != null) {
                syncHelper.registerSync(request)
            }
        }
    }

    /**
     * After the base hook, this uses the same H5RegisterSyncRequest parse and registerSync call as
     * registerSync.
     */
    override fun updateSync(params: JSONObject?) {
        super.updateSync(params)
        if (params != null) {
            val request = JSONUtils.fromJson(H5RegisterSyncRequest::class.java, params.toString())
            if (request != null) {
                syncHelper.registerSync(request)
            }
        }
    }

    /**
     * Each failing step yields an empty JSONObject rather than null: null params, no request bean,
     * null syncKeys, or no data from the helper.
     */
    override fun getSyncData(params: JSONObject?): JSONObject {
        if (params != null) {
            val request = JSONUtils.fromJson(H5SyncRequest::class.java, params.toString())
            if (request != null) {
                // Keys are deduplicated, so syncKeys ["a","a","b"] asks the helper for {a, b}.
                val key = request.syncKeys?.toSet() ?: return JSONObject()
                val datas = syncHelper.dataFor(key)
                if (datas != null) {
                    return JSONObject(datas)
                }
            }
        }

        return JSONObject()
    }

    /**
     * The base hook runs first, then registerCallback receives the raw, possibly null arguments.
     */
    override fun forwardBridgeRegister(method: String?, callback: String?, params: JSONObject?) {
        super.forwardBridgeRegister(method, callback, params)
        registerCallback(method, callback, params)
    }

    /**
     * Calls, events and messages all reach multiLinkMicCallBack as the same JSBridgeBean. A null
     * method becomes an empty string.
     */
    override fun forwardBridgeCall(method: String?, callback: String?, params: JSONObject?) {
        super.forwardBridgeCall(method, callback, params)
        multiLinkMicCallBack(JSBridgeBean(method ?: "", callback, params))
    }

    override fun forwardBridgeEvent(method: String?, callback: String?, params: JSONObject?) {
        super.forwardBridgeEvent(method, callback, params)
        multiLinkMicCallBack(JSBridgeBean(method ?: "", callback, params))
    }

    override fun forwardBridgeMessage(method: String?, callback: String?, params: JSONObject?) {
        super.forwardBridgeMessage(method, callback, params)
        multiLinkMicCallBack(JSBridgeBean(method ?: "", callback, params))
    }

    override fun onArrayEvent(params: JSONArray?) {
        super.onArrayEvent(params)
    }

    override fun onArrayMessage(params: JSONArray?) {
        super.onArrayMessage(params)
    }

    override fun onKnightClick(relateid: String?, uid: String?) {
        super.onKnightClick(relateid, uid)
        clickKnight(relateid, uid, true)
    }

    override fun openAccostSquare(relateid: String?, uid: String?) {
        super.openAccostSquare(relateid, uid)
        activity ?: return
        if (!UserUtilsLite.isLogin()) {
            ActivityJumpUtils.jumpLoginActivity(activity)
            return
        }
        // The accost square is in no file of this tree: the sign-in check above is all it does.
    }

    /**
     * The current value is replaced unconditionally, so a page update that parses to null clears
     * the platform.
     */
    override fun updateGiftPlatform(argsObj: JSONObject?) {
        val platform = parseH5GiftPlatform(argsObj)
        giftPlatformFlow.update {
            platform
        }
    }

    /**
     * The native gift panel is closed by posting DismissGiftPanelEvent on the app's event bus.
     */
    override fun dismissGiftPanel(argsObj: JSONObject?) {
        super.dismissGiftPanel(argsObj)
        EventBusManager.getInstance().getBus().post(DismissGiftPanelEvent("LiveBase--closeGiftPanel", true))
    }

    /**
     * The three config hooks share gradualConfigCallBack and differ only in their tag: music, wan
     * or barrageGame.
     */
    override fun handleMusicConfig(params: JSONObject?) {
        super.handleMusicConfig(params)
        gradualConfigCallBack("music", params)
    }

    override fun handleWanConfig(params: JSONObject?) {
        super.handleWanConfig(params)
        gradualConfigCallBack("wan", params)
    }

    override fun handleBarrageGame(params: JSONObject?) {
        super.handleBarrageGame(params)
        gradualConfigCallBack("barrageGame", params)
    }

    /**
     * Does nothing without an activity and sends signed-out users to login. Otherwise it goes on
     * only for a BaseFragmentActivity, and the club lookup picks the destination.
     */
    fun clickKnight(relateid: String?, uid: String?, showDialog: Boolean) {
        activity ?: return
        if (!UserUtilsLite.isLogin()) {
            ActivityJumpUtils.jumpLoginActivity(activity)
            return
        }
        // 打开骑士团
        if (activity is BaseFragmentActivity) {
            NetManagerUtils.getMyClubInfo(object :
                ModelRequestListener<KnightGroupMyClubInfo> {
                override fun onAsyncResponse(knightGroupMyClubInfo: KnightGroupMyClubInfo?) {}
                override fun onFailure(
                    httpTask: HttpError,
                    errno: Int,
                    msg: String,
                    response: KnightGroupMyClubInfo?
                ) {
                    // A failure is only logged; no page opens.
                    val log = String.format("LiveMoreMenuView getMyClubInfo msg:%s", msg)
                    LivingLog.error("KnightGroupTag", log)
                }

                // A response carrying clubInfo opens KnightGroupBelongsActivity. A null response
                // or null clubInfo opens KnightGroupListActivity.
                override fun onResponse(knightGroupMyClubInfo: KnightGroupMyClubInfo?) {
                    if (knightGroupMyClubInfo != null && knightGroupMyClubInfo.clubInfo != null) {
                        KnightGroupBelongsActivity.start(activity) // 跳转骑士团
                    } else {
                        KnightGroupListActivity.start(activity)
                    }
                    // The report and the disturb-state update follow either navigation, and happen
                    // only on onResponse.
                    ReportManager.report("live_knight_button_click")
                    DialogDisturbWatcher.getInstance().updateDisturbState(14, true)
                }
            })
        }
    }
}
