/*
 * Drives the room's outlay-gift sequence bar. It fetches the sequence, sends the chosen gift and
 * asks for a free-use refill over three POST endpoints, then pushes the results to the bound view,
 * the callback, toasts and the H5 plugin dispatcher. bind() has to run first, since most paths
 * read the view it registers; setRelateId() and setAuthorId() supply the room and author used by
 * taps and refills. Payloads from the fetch and send responses both go through applySequenceData,
 * which drops any whose version and scene bring nothing new. Each request kind has its own running
 * flag that makes a new request of that kind return early, and reset() cancels all three.
 */
package com.bralefen.detail.refactor.livefeature.actionbar

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.engine.utils.JSONUtils
import com.bralefen.R
import com.bralefen.XpackConfig
import com.bralefen.detail.poptips.WatchExternalGiftPopupTips
import com.bralefen.detail.refactor.livefeature.actionbar.bean.ExternalGiftSequenceBean
import com.bralefen.detail.refactor.livefeature.actionbar.bean.ExternalGiftSequenceTaskBean
import com.bralefen.detail.refactor.livefeature.actionbar.dialog.ExternalGiftSequenceConfirmDialog
import com.bralefen.dialog.CustomDialogNew
import com.bralefen.dialog.builder.TipDialogBuilder
import com.bralefen.dispatch.H5PluginExternalGiftSequenceManager
import com.bralefen.env.AppEnvLite
import com.bralefen.finder.event.FinderEventsManager
import com.bralefen.giftnew.manager.authorlist.multipk.MultipkGiftAuthorViewManager
import com.bralefen.h5plugin.utils.JSBridgeUtil
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.HttpRequest
import com.bralefen.network.HttpTask
import com.bralefen.network.HttpUtils
import com.bralefen.network.Request.JsonRequestListener
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.network.Request.SecurityPostJsonRequest
import com.bralefen.network.Request.SecurityPostModelJsonRequest
import com.bralefen.payment.PaymentDialogActivity
import com.bralefen.user.UserUtilsLite
import com.bralefen.utils.StringUtils
import com.bralefen.utils.ToastUtils
import com.bralefen.utils.Utils
import com.prinono.zego.NobleInvisibleHelper
import com.prinono.zego.PlayBottomView
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.util.HashMap
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Implements the IExternalGiftSequenceManager calls the sequence view makes (refill query, tip
 * popups, loading state) next to the room-facing entry points; bindView does nothing here, and the
 * view is wired through bind().
 */
class ExternalGiftSequenceManager : IExternalGiftSequenceManager {

    /**
     * Set only by bind(); every view call goes through a safe call, so before bind() those calls
     * do nothing.
     */
    var view: IExternalGiftSequenceView? = null
        private set
    var callback: ExternalGiftSequenceCallback? = null
        private set
    /**
     * Kept so reset() can cancel an in-flight fetch; sendTask and addFreeTask play the same role
     * for the other two requests.
     */
    private var loadTask: HttpTask? = null
    private var freeGiftSent: Boolean = false
    private var sendTask: HttpTask? = null
    private var confirmDialog: ExternalGiftSequenceConfirmDialog? = null
    /**
     * Last payload returned by a successful send; queryGiftStatus re-dispatches a rewritten copy
     * of its data, and clear() drops it so that dispatch is skipped.
     */
    private var currentBean : ExternalGiftSequenceBean? = null

    private var addFreeTask: HttpTask? = null

    /**
     * At most one tip popup is held, because fetchPopupTips dismisses this one before creating the
     * next.
     */
    private var popupTips: WatchExternalGiftPopupTips? = null
    /**
     * Main-looper handler, so showTipPopup can be called from any thread and the popup is still
     * built on the main thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Set by setRelateId and emptied by reset(); sent as feedId in the refill request, compared
     * with that response's data, and passed as the feed by onViewClick.
     */
    private var roomId: String? = ""
    private var authorId: String? = ""
    /**
     * One flag per request kind (fetch, send, refill): while it is set, a new request of that kind
     * returns at once; each listener clears it on response or failure, and reset() clears it after
     * cancelling.
     */
    private var queryRunning: AtomicBoolean = AtomicBoolean(false)
    private var sendRunning: AtomicBoolean = AtomicBoolean(false)
    private var addFreeRunning: AtomicBoolean = AtomicBoolean(false)

    /**
     * -1 means no payload has been applied yet, so the next one is accepted whatever its version;
     * reset() restores this value.
     */
    private var lastVersion: Long = -1L
    private var lastConfigId: Long = -1L
    /**
     * Scene of the last applied payload, sent with send and refill requests; reset() leaves it, so
     * those requests keep the old scene until a new payload is applied.
     */
    private var scene = ""

    /**
     * Turns a sequence payload into UI: it filters stale payloads by version and scene, then
     * updates the view, shows any toast and informs the callback. fromSync adds a configId filter;
     * stopPreCooling hides the view before redrawing.
     */
    private fun applySequenceData(
        data: ExternalGiftSequenceBean?,
        fromSync: Boolean = false,
        stopPreCooling: Boolean = false,
    ) {
        data?.feedId

        val newVersion = data?.getVersionValue() ?: -1L
        // Example: with lastVersion 5, a payload of version 5 or 4 in the same scene is dropped
        // and version 6 is applied; after reset() (-1) any version passes.
        val versionChanged = lastVersion == -1L || newVersion > lastVersion
        // This is recorded only when the payload is applied.
        val newScene = data?.scene.orEmpty()
        val sceneChanged = !TextUtils.equals(scene, newScene)

        // A scene change alone is enough to apply, even with a lower version, and lastVersion then
        // moves down to that version.
        if (!sceneChanged && !versionChanged) {
            return
        }
        lastVersion = newVersion
        scene = newScene
        // Version and scene are recorded above, so a sync payload with the same configId is
        // dropped but still updates them; other callers only record the configId.
        if (fromSync) {
            val newConfigId = data?.configId ?: -1L
            val configChanged = lastConfigId == -1L || lastConfigId != newConfigId
            lastConfigId = newConfigId
            if (!configChanged) return
        } else {
            lastConfigId = data?.configId ?: -1L
        }
        if (stopPreCooling) {
            view?.hideView()
        }
        val taskInfo = data?.taskInfo
        // Cooling state is a positive coolTime with no usable count left; in that case the view
        // gets the payload through setData before showGiftSequence below.
        if (taskInfo != null && taskInfo.coolTime > 0 && taskInfo.usableNum <= 0) {
            view?.setData(data)
        }
        if (!TextUtils.isEmpty(data?.toast)) {
            ToastUtils.showToast(AppEnvLite.getContext(), data?.toast)
        }
        // Marks that a free-gift payload was applied; reset() clears the mark.
        if (data != null && data.isFreeGift()) {
            freeGiftSent = true
        }
        callback?.onSequenceLoaded(data)
        view?.showGiftSequence(data)
    }

    /**
     * Members of a multi-PK session, read only when the sent entry's needAuthorList is set; a null
     * list sends an empty authorList.
     */
    private var pkMembers: List<MultipkGiftAuthorViewManager.PKMember>? = null

    /**
     * Posts the send request for one sequence entry. A non-null response becomes currentBean, is
     * forwarded to the H5 plugin dispatcher, gets its taskInfo parsed and is applied as the new
     * sequence; failures end in the balance dialog or a toast.
     */
    private fun sendGift(
        activity: Activity?,
        giftSequenceBean: ExternalGiftSequenceBean,
        authorId: String?,
        platform: Int,
        feedId: String?,
        publicRoomId: String?,
        showConfirmContent: Int
    ) {
        // Checked again here because the confirm dialog can call this well after the click-time
        // check in onGiftClick.
        if (sendRunning.get()) {
            return
        }
        val listener = object : ModelRequestListener<ExternalGiftSequenceBean> {
            override fun onAsyncResponse(response: ExternalGiftSequenceBean?) {
            }

            override fun onResponse(response: ExternalGiftSequenceBean?) {
                sendRunning.set(false)
                if (response != null) {
                    currentBean = response
                    // The response's raw data string is wrapped as a code-0 bridge result, so H5
                    // pages receive the payload the bar is about to show.
                    val base = JSBridgeUtil.buildResult(0, "", JSONObject(response?.data))
                    H5PluginExternalGiftSequenceManager.getInstance().dispatch(base)
                    // taskInfo has to be parsed from ext before applying, since the cooling check
                    // and later taps read taskInfo.
                    parseTaskInfo(response)
                    applySequenceData(response)
                } else {
                    // A null body counts as a failure with errno -1 and an empty message, which
                    // ends in the generic send-failed toast.
                    onFailure(null, -1, "", null)
                }
            }

            override fun onFailure(
                e: HttpError?,
                errno: Int,
                msg: String?,
                response: ExternalGiftSequenceBean?
            ) {
                sendRunning.set(false)
                // Errno 2202 leads to the recharge prompt instead of a toast; any other error
                // toasts the server message, or the default text when it is empty.
                if (errno == 2202) {
                    showNoEnoughBalanceDialog(activity)
                } else {
                    val errorMsg = if (TextUtils.isEmpty(msg)) {
                        StringUtils.getString(R.string.external_gift_send_failed)
                    } else {
                        msg
                    }
                    ToastUtils.showToast(AppEnvLite.getContext(), errorMsg)
                }
            }
        }
        val configId = giftSequenceBean.configId
        val taskId = giftSequenceBean.taskId
        val version = giftSequenceBean.version
        val header: MutableMap<String, String> = HashMap()
        header["f"] = XpackConfig.getFValue()
        val url = HttpUtils.appendParams(
            sendGiftUrl, header
        )
        val data: JSONObject = JSONObject()
        data.put("author", authorId)
        data.put("uid", UserUtilsLite.getUserId())
        data.put("configId", configId)
        data.put("taskId", taskId)
        data.put("platform", platform)
        data.put("showConfirmContent", showConfirmContent)
        data.put("feedId", feedId)
        data.put("publicRoomId", publicRoomId)
        data.put("version", version)
        // dcsn is plain string concatenation of user id, author id and current milliseconds, e.g.
        // "u1" + "a2" + "1000" gives "u1a21000".
        data.put(
            "dcsn",
            UserUtilsLite.getUserId() + authorId + System.currentTimeMillis()
                .toString()
        )
        data.put("token", UserUtilsLite.getToken())
        data.put("scene", scene)
        if (giftSequenceBean.needAuthorList) {
            var authorList: JSONArray? = null
            try {
                authorList = JSONArray()
                // Each member becomes {feedid, uid} at its index; errors while building are
                // swallowed, and whatever array was built is still sent.
                pkMembers?.forEachIndexed { index, member ->
                    val authorParams = JSONObject()
                    authorParams.put("feedid", member.feedid)
                    authorParams.put("uid", member.uid)
                    authorList.put(index, authorParams)
                }
            } catch (e: Exception) {
                // do nothing
            }
            data.put("authorList", authorList)
        }
        sendTask = HttpClient.executeAsync(
            SecurityPostModelJsonRequest(
                url,
                listener,
                data
            )
        )
        sendRunning.set(true)
    }

    /**
     * Returns without a dialog when the activity is null or finishing; OK opens the payment
     * screen, and cancel does nothing.
     */
    private fun showNoEnoughBalanceDialog(activity: Activity?) {
        if (activity == null || activity.isFinishing) return
        TipDialogBuilder.create(activity)
            .setMessage(StringUtils.getString(R.string.no_enough_balance_tip))
            .setOkText(StringUtils.getString(R.string.go_recharge))
            .setCancelText(StringUtils.getString(com.bralefen.basecomponent.R.string.cancel))
            .setDismissListener(object : CustomDialogNew.DismissListener() {
                override fun onCLickOk() {
                    PaymentDialogActivity.start(activity)
                }

                override fun Trigger(p0: Any?) {
                }

                override fun onClickCancel() {
                }
            })
            .build()
            .show()
    }

    fun setRelateId(relateId: String?) {
        this.roomId = relateId
    }

    fun setAuthorId(authorId: String?) {
        this.authorId = authorId
    }

    /**
     * Runs on the main looper through showTipPopup; when the callback returns null, no popup is
     * held afterwards.
     */
    private fun fetchPopupTips(tipText: String?) {
        popupTips?.dismiss()
        popupTips = callback?.createTipPopup(tipText)
    }

    /**
     * Re-checks the tap-time conditions because it runs after the invisible-mode dialog is
     * answered, then sends either directly or through the confirm dialog.
     */
    private fun trySendGift(
        activity: Activity?,
        authorId: String?,
        platform: Int,
        feedId: String?,
        publicRoomId: String?
    ) {
        val data = view?.getData()
        if (data?.taskInfo == null) {
            return
        }
        if (activity == null || activity.isFinishing) {
            return
        }
        // This is the same isShowing() value that onGiftClick reports as the cooling status;
        // nothing is sent while it is true.
        if (view?.isShowing() == true) {
            return
        }

        // The confirm dialog appears only when the payload has confirm content and showContent()
        // allows it; otherwise the gift is sent with showConfirmContent 0.
        if (data.confirmContent != null && data.showContent()) {
            confirmDialog = ExternalGiftSequenceConfirmDialog(activity).apply {
                bindData(data)
                setClickListener(object :
                    ExternalGiftSequenceConfirmDialog.GiftSequenceDialogClickListener() {
                    override fun cancel() {
                        onConfirmResult(data, -1)
                    }

                    // The dialog's chosen showConfirmContent goes into the send request; cancel
                    // passes -1 to onConfirmResult and sends nothing.
                    override fun confirm(showConfirmContent: Int) {
                        FinderEventsManager.reportExternalGiftConfirm(authorId ?: "", feedId)
                        sendGift(
                            activity,
                            data,
                            authorId,
                            platform,
                            feedId,
                            publicRoomId,
                            showConfirmContent
                        )
                        onConfirmResult(data, showConfirmContent)
                    }

                })
                show()
            }
        } else {
            sendGift(activity, data, authorId, platform, feedId, publicRoomId, 0)
        }
    }

    private fun onConfirmResult(giftSequenceBean: ExternalGiftSequenceBean, showConfirmContent: Int) {
    }

    /**
     * Returns the manager to its pre-room state: restarts the view's timer, cancels all three
     * requests and clears their flags, forgets version and configId so the next payload applies,
     * and drops the popup and the confirm dialog.
     */
    fun reset() {
        view?.startTimer()
        roomId = ""
        authorId = ""
        sendTask?.cancel()
        sendRunning.set(false)
        loadTask?.cancel()
        queryRunning.set(false)
        addFreeTask?.cancel()
        addFreeRunning.set(false)
        lastVersion = -1L
        lastConfigId = -1L
        popupTips?.dismiss()
        popupTips = null
        Utils.dismissDialog(confirmDialog)
        confirmDialog = null
        freeGiftSent = false
    }

    /**
     * Maps the payload to a gift type, checked in the order free gift, group card, other, with
     * unknown as the fallback; cooling becomes "cooling" or "transmissible".
     */
    private fun reportGiftType(giftSequenceBean : ExternalGiftSequenceBean, cooling:Boolean) {
        val map = HashMap<String, String>()
        map["gifttype"] = when {
            giftSequenceBean.isFreeGift() -> "freegift"
            giftSequenceBean.isGroupCard() -> "lovecard"
            giftSequenceBean.isOtherGift() -> "othergift"
            else -> "unknown"
        }
        map["freegiftstatus"] = if (cooling) {
            "cooling"
        } else {
            "transmissible"
        }
    }

    /**
     * taskInfo is rebuilt from the ext string with JSONUtils, replacing any earlier taskInfo on
     * the bean.
     */
    private fun parseTaskInfo(giftSequenceBean: ExternalGiftSequenceBean?) {
        giftSequenceBean ?: return
        giftSequenceBean.taskInfo = JSONUtils.fromJson(
            ExternalGiftSequenceTaskBean::class.java,
            giftSequenceBean.ext
        )
    }

    /**
     * A null bottomView leaves the previous view and callback in place; otherwise the callback is
     * replaced, and the bottom view's sequence widget becomes the view and is told to use this
     * manager.
     */
    fun bind(bottomView: PlayBottomView?, sequenceCallback: ExternalGiftSequenceCallback?) {
        bottomView ?: return
        callback = sequenceCallback
        view = bottomView.externalGiftSequence
        val fragmentView = view
        fragmentView?.apply {
            setGiftSequenceManager(this@ExternalGiftSequenceManager)
        }
    }

    override fun bindView(giftSequenceView: ExternalGiftSequenceView?) {
    }

    /**
     * Asks the server to add a free use for taskId in the current room. On a non-null response the
     * last sent payload is re-dispatched to H5 with usableNum forced to 1, and the timer stops
     * when the response data equals roomId.
     */
    override fun queryGiftStatus(taskId: Long) {
        if (addFreeRunning.get()) {
            return
        }
        val listener = object : JsonRequestListener {
            override fun onResponse(response: JSONObject?) {
                addFreeRunning.set(false)
                if (response != null) {
                    // Works on a new JSONObject parsed from the bean's data, so currentBean keeps
                    // its own data; JSON errors skip the dispatch silently.
                    currentBean?.let {
                        try {
                            val json = JSONObject(it.data)
                            val ext = json.optString("ext")
                            if (!TextUtils.isEmpty(ext)) {
                                val extJson = JSONObject(ext)
                                // ext is a JSON string inside the data: it is parsed, given
                                // usableNum 1 and written back as a string, and an empty ext is
                                // left as it is.
                                extJson.put("usableNum", 1)
                                json.put("ext", extJson.toString())
                            }
                            json.put("scene", scene)
                            val base = JSBridgeUtil.buildResult(0, "", json)
                            H5PluginExternalGiftSequenceManager.getInstance().dispatch(base)
                        } catch (e: JSONException) {
                        }
                    }
                    // optString gives "" when data is absent, so after reset() empties roomId, a
                    // response without data also stops the timer.
                    val data = response.optString("data")
                    if (TextUtils.equals(data, roomId)) {
                        view?.stopTimer()
                    }
                } else {
                    onFailure(null, -1, "", null)
                }
            }

            override fun onFailure(
                e: HttpError?,
                errno: Int,
                msg: String?,
                response: JSONObject?
            ) {
                addFreeRunning.set(false)
            }
        }
        val header: MutableMap<String, String> = HashMap()
        header["f"] = XpackConfig.getFValue()
        val url = HttpUtils.appendParams(
            addFreeNumUrl, header
        )
        val request: HttpRequest<JSONObject> = SecurityPostJsonRequest(url, listener)
        request.addSecurityPostParameter("author", authorId)
        request.addSecurityPostParameter("taskId", taskId)
        // feedId here is the room id from setRelateId, not a feed passed by the caller.
        request.addSecurityPostParameter("feedId", roomId)
        request.addSecurityPostParameter("token", UserUtilsLite.getToken())
        request.addSecurityPostParameter("scene", scene)
        addFreeTask = HttpClient.executeAsync(request)
        addFreeRunning.set(true)
    }

    override fun showTipPopup(tipText: String?) {
        handler.post { fetchPopupTips(tipText) }
    }

    override fun dismissTipPopup() {
        popupTips?.dismiss()
    }

    override fun isLoading(): Boolean {
        return callback?.isLoading() ?: false
    }

    /**
     * Handles a tap on the bar: it skips while a send is running or when the view's payload lacks
     * taskInfo, reports the gift type, then shows the invisible-mode dialog unless the bar is
     * cooling.
     */
    fun onGiftClick(
        activity: Activity?,
        authorId: String?,
        platform: Int,
        feedId: String?,
        publicRoomId: String?
    ) {
        if (sendRunning.get()) {
            return
        }
        val data = view?.getData()
        if (data?.taskInfo == null) {
            return
        }
        if (activity == null || activity.isFinishing) {
            return
        }

        // reportGiftType runs before the cooling return, so it also sees taps made during cooling,
        // with cooling set to true.
        reportGiftType(data, view?.isShowing() ?: false)

        if (view?.isShowing() == true) return
        NobleInvisibleHelper.getInstance()
            .showDialog(activity, object : NobleInvisibleHelper.InvisibleDialogCallBack {
                override fun onInvisibleDialogOK() {
                    trySendGift(activity, authorId, platform, feedId, publicRoomId)
                    // Only OK notifies the callback; ignore goes on to the send without that
                    // notification.
                    if (callback != null) {
                        callback!!.onInvisibleCallBack()
                    }
                }

                override fun onInvisibleDialogCancel() {
                    //doNothing
                }

                override fun onInvisibleDialogIgnore() {
                    trySendGift(activity, authorId, platform, feedId, publicRoomId)
                }
            })
    }

    /**
     * Hiding happens elsewhere, in applySequenceData with stopPreCooling and in clear().
     */
    fun onResume() {
        view?.showView()
    }

    /**
     * Dismisses the confirm dialog but keeps the reference; reset() is what sets it to null.
     */
    fun releaseDialog() {
        Utils.dismissDialog(confirmDialog)
    }

    /**
     * Fetch responses land here, and a null response is ignored; stopPreCooling hides the view
     * before the new payload is drawn.
     */
    fun onSequenceResponse(response: ExternalGiftSequenceBean?) {
        if (response != null) {
            parseTaskInfo(response)
            applySequenceData(response, stopPreCooling = true)
        }
    }

    // ---- The legacy room (LiveBase) calls these. ----

    /** Asks for the room's gift sequence (the bar's outlay gifts) and shows what comes back. */
    fun requestGiftSequence(activity: Activity?, authorId: String?, platform: Int, feedId: String?, publicRoomId: String?) {
        if (queryRunning.get()) {
            return
        }
        // Stored for onViewClick, which takes no such parameters; the feedId and authorId given
        // here are not stored, so taps use the values from setRelateId and setAuthorId.
        this.platform = platform
        this.publicRoomId = publicRoomId
        val listener = object : ModelRequestListener<ExternalGiftSequenceBean> {
            override fun onAsyncResponse(response: ExternalGiftSequenceBean?) {
            }

            override fun onResponse(response: ExternalGiftSequenceBean?) {
                queryRunning.set(false)
                onSequenceResponse(response)
            }

            override fun onFailure(e: HttpError?, errno: Int, msg: String?, response: ExternalGiftSequenceBean?) {
                queryRunning.set(false)
            }
        }
        val header: MutableMap<String, String> = HashMap()
        header["f"] = XpackConfig.getFValue()
        val data = JSONObject()
        data.put("author", authorId)
        data.put("uid", UserUtilsLite.getUserId())
        data.put("platform", platform)
        data.put("feedId", feedId)
        data.put("publicRoomId", publicRoomId)
        data.put("token", UserUtilsLite.getToken())
        // The fetch body carries no scene or version; those come back in the payload and are
        // recorded by applySequenceData.
        loadTask = HttpClient.executeAsync(SecurityPostModelJsonRequest(HttpUtils.appendParams(sequenceUrl, header), listener, data))
        queryRunning.set(true)
    }

    private var platform = 0
    private var publicRoomId: String? = ""

    /** The bar's view was tapped: the click of the room that the last sequence request was for. */
    fun onViewClick(activity: Activity?) {
        onGiftClick(activity, authorId, platform, roomId, publicRoomId)
    }

    /** The sequence's count-down stops (the room's layout hides the bar's gifts). */
    fun stopSequence() {
        view?.stopTimer()
    }

    /** The bar's sequence view is emptied and hidden. */
    fun clear() {
        // With currentBean gone, a later refill response skips the H5 re-dispatch.
        currentBean = null
        view?.hideView()
    }

    /**
     * All three endpoints are POSTs on HttpConstant.DOMAIN, each called with the f parameter
     * appended to the URL.
     */
    companion object {
        private val sequenceUrl = "https://" + HttpConstant.DOMAIN + "/j/OutlayGift/getSequence"
        private val sendGiftUrl = "https://" + HttpConstant.DOMAIN + "/j/OutlayGift/send"
        private val addFreeNumUrl = "https://" + HttpConstant.DOMAIN + "/j/OutlayGift/addFreeNum"

        /**
         * Returns a new, unbound manager, which still needs bind().
         */
        fun create(): ExternalGiftSequenceManager {
            return ExternalGiftSequenceManager()
        }
    }

    /** A room tip on the gift button was closed: the sequence's own tip gives way too. */
    fun handleTipsAction() {
        // dismissTipPopup keeps the reference, and the next showTipPopup dismisses it again before
        // replacing it.
        dismissTipPopup()
    }
}
