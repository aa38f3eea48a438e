/*
 * Tracks one user's link to a room's host through its lifecycle: apply, connect, end and prepare,
 * each sent as a request through ProomNetUtils. The usual path runs from applyLink, through an
 * optional tip dialog, to sendApplyRequest, which stores the returned linkId and moves to APPLIED;
 * connectMic then uses that linkId to move to CONNECTED and saves it in PreferenceManagerLite;
 * requestEndLink or endLink returns to IDLE. The flags applying, linkEnding, connecting and
 * preparing each block a second request of their kind while one is pending, and both callbacks of
 * that request clear the flag. linkState is only assigned in updateLinkState, which also notifies
 * the LinkingStateListener, while request outcomes go to the separate LinkStateListener. hostUid
 * and roomId must be set before apply, requestEndLink or either prepare call, or hasMissingIds
 * shows a toast and the call aborts.
 */
package com.bralefen.proom.link

import android.text.TextUtils
import com.engine.logfile.LogManager
import com.engine.logfile.LogManagerLite
import com.bralefen.R
import com.bralefen.base.BaseApplication
import com.bralefen.detail.refactor.livefeature.proom.ProomNetUtils
import com.bralefen.detail.refactor.livefeature.proom.bean.LinkPrepareBean
import com.bralefen.dialog.PrepareLiveTipDialog
import com.bralefen.env.AppEnvLite
import com.bralefen.live.layout.bean.LiveMicLayoutBean
import com.bralefen.manager.EventBusManager
import com.bralefen.manager.PreferenceManager
import com.bralefen.manager.PreferenceManagerLite
import com.bralefen.manager.ProomBugReportManager
import com.bralefen.mytask.view.LinkStateGetter
import com.bralefen.network.HttpError
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.personnal.PersonalPartyQuitInfo
import com.bralefen.proom.ProomLinkInterface
import com.bralefen.proom.ProomStateGetter
import com.bralefen.utils.LivingLog
import com.bralefen.utils.ToastUtils
import com.bralefen.virtuallive.manager.VirtualLiveModeStateManager
import com.lidroid.xutils.BaseBean
import org.json.JSONObject

class ProomLinkStateManager {
    /**
     * Only one listener is held; setStateListener replaces any earlier one, and every call uses a
     * safe call, so with no listener the outcomes are dropped silently.
     */
    private var stateListener: LinkStateListener? = null
    /**
     * Set from a successful apply response, from prepareLinkWithCallback when the server reports
     * an existing application, or restored from PreferenceManagerLite in endLink. It is cleared to
     * an empty string, not null, after an end, and connectMic and requestEndLink both require it
     * to be non-empty.
     */
    var linkId: String? = null

    // 判断岗位申请是否正在申请中的标记
    private var applying = false

    // 判断岗位申请是否已经申请
    val isApplied: Boolean
        get() = linkState == LinkState.APPLIED

    // 判断岗位申请是否正在断开中
    private var linkEnding = false

    // 判断岗位申请是否正在连麦中的标记
    private var connecting = false

    /**
     * Derived from linkState like isApplied, so it becomes true only through markConnected or a
     * successful connectMic response, and false again after any reset or failed apply.
     */
    val isConnected: Boolean
        get() = linkState == LinkState.CONNECTED
    /**
     * Shared by both prepare variants, so while prepareLink is pending, prepareLinkWithCallback
     * returns true without sending; resetAfterEnd also clears it.
     */
    private var preparing = false
    /**
     * hostUid is sent with every request, while roomId is only sent with apply and prepare;
     * hasMissingIds requires both to be non-empty.
     */
    var hostUid: String? = null
    var roomId: String? = null

    /**
     * Receives the results of the requests. For apply and connect, errno 21000 calls onServiceBusy
     * in addition to the failure callback, and always after it.
     */
    interface LinkStateListener {
        fun onLinkApplySuccess()
        fun onApplyFailed()
        fun onEndSuccess()
        fun onEndFailed()
        fun onConnectFailed()
        fun onLinkConnected()
        fun onPrepareFailed(errno: Int, msg: String)
        fun onLinkPrepared(linkPrepareBean: LinkPrepareBean)
        fun onServiceBusy()
    }

    fun setStateListener(stateListener: LinkStateListener) {
        this.stateListener = stateListener
    }

    /**
     * The guards run in order: a pending apply returns silently, an APPLIED state shows a toast,
     * and missing ids show a toast. Only then is the tip dialog or the request reached. A
     * CONNECTED state is not caught by isApplied, and av_flags is passed through unchanged, with a
     * default of -1.
     */
    fun applyLink(apply_pos: String, isApplyHost: Boolean, isAdmin: Boolean, mode: String, listener: ProomLinkInterface?, showSuccessToast: Boolean = false, av_flags: Int = -1) {
        if (applying) {
            return
        }
        if (isApplied) {
            ToastUtils.showToastRes(BaseApplication.getContext(), R.string.proom_link_already_applied)
            return
        }
        if (hasMissingIds()) {
            return
        }
        applyWithPrompt(apply_pos, isApplyHost, isAdmin, mode, listener, showSuccessToast, av_flags)
    }

    /**
     * Same as applyLink but with no ProomLinkInterface, so cancelling the tip dialog notifies
     * nobody.
     */
    fun applyLinkWithoutListener(apply_pos: String, isApplyHost: Boolean, isAdmin: Boolean, mode: String, showSuccessToast: Boolean = false, av_flags: Int = -1) {
        applyLink(apply_pos, isApplyHost, isAdmin, mode, null, showSuccessToast, av_flags)
    }

    /**
     * Returns true and shows a toast when either roomId or hostUid is null or empty; callers then
     * return without touching any state.
     */
    private fun hasMissingIds(): Boolean {
        if (TextUtils.isEmpty(roomId) || TextUtils.isEmpty(hostUid)) {
            ToastUtils.showToastRes(BaseApplication.getContext(), R.string.proom_link_room_info_empty)
            return true
        }
        return false
    }

    /**
     * The dialog is shown only when the preference flag is on, the tip text is non-empty, a
     * current activity exists, and ProomStateGetter.isInProom() is false; otherwise the request is
     * sent at once. With the dialog, nothing is sent until onConfirm, and applying stays false
     * meanwhile.
     */
    private fun applyWithPrompt(apply_pos: String, isApplyHost: Boolean, isAdmin: Boolean, mode: String, listener: ProomLinkInterface?, showSuccessToast: Boolean, av_flags: Int) {
        // 需要时先弹出开播提示弹窗，确认后再申请
        val needTip = PreferenceManager.isShowPrepareLiveTip()
        val tip = PreferenceManager.getPrepareLiveTip()
        val context = BaseApplication.getInstance().weakCurrentActivity
        if (needTip && !TextUtils.isEmpty(tip) && context != null && !ProomStateGetter.isInProom()) {
            val prepareLiveTipDialog = PrepareLiveTipDialog(context)
            // The non-null assertion holds because TextUtils.isEmpty(tip) was false above, which
            // excludes null.
            prepareLiveTipDialog.setTip(tip!!)
            prepareLiveTipDialog.setDismissListener(object : PrepareLiveTipDialog.DismissListener {
                override fun onConfirm() {
                    sendApplyRequest(apply_pos, isApplyHost, isAdmin, mode, showSuccessToast, av_flags)
                }

                override fun onCancel() {
                    listener?.cancel()
                }

                // This callback only turns the preference off; it does not send the request
                // itself.
                override fun onNeverShowAgain() {
                    PreferenceManager.setShowPrepareLiveTip(false)
                }
            })
            prepareLiveTipDialog.show()
        } else {
            sendApplyRequest(apply_pos, isApplyHost, isAdmin, mode, showSuccessToast, av_flags)
        }
    }

    /**
     * applying is set before the request and cleared first in both callbacks. Success requires
     * errno 0, non-empty data, and JSON in data with a non-empty "linkid". Every other outcome
     * sets IDLE, clears the linked flag, shows a failure toast and calls onApplyFailed.
     */
    private fun sendApplyRequest(apply_pos: String, isApplyHost: Boolean, isAdmin: Boolean, mode: String, showSuccessToast: Boolean, av_flags: Int) {
        applying = true
        ProomNetUtils.applyForLink(hostUid, roomId, apply_pos, isApplyHost, isAdmin, av_flags, mode, object : ModelRequestListener<BaseBean?> {
            // The result is handled in onResponse and onFailure, so this callback is left empty
            // here as in every request below.
            override fun onAsyncResponse(response: BaseBean?) {}

            override fun onFailure(e: HttpError?, errno: Int, error: String?, response: BaseBean?) {
                applying = false
                updateLinkState(LinkState.IDLE)
                LinkStateGetter.getInstance().setLinked(false)
                // An empty server message gives the generic failure toast, except for errno 1099,
                // which shows no toast at all; a non-empty message is shown as it is. For example,
                // errno 1099 with an empty error shows nothing but still calls onApplyFailed.
                if (TextUtils.isEmpty(error)) {
                    if (errno != 1099) { // 1099 不弹提示
                        ToastUtils.showToastRes(BaseApplication.getContext(), R.string.proom_link_apply_failed)
                    }
                } else {
                    ToastUtils.showToast(BaseApplication.getContext(), error)
                }
                stateListener?.onApplyFailed()
                if (errno == 21000) {
                    stateListener?.onServiceBusy()
                }
                // Reporting is wrapped so that an exception from it does not escape the network
                // callback.
                try {
                    ProomBugReportManager.report("linkApply", errno, error)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onResponse(response: BaseBean?) {
                applying = false
                // Three cases share this rejection path: a null response, empty data, or a
                // non-zero errno.
                if (response == null || TextUtils.isEmpty(response.data) || response.errno != 0) {
                    // The try expression only captures an exception thrown while logging or
                    // reporting; e is null on normal completion, and the failure handling below
                    // runs either way.
                    val e: Exception? = try {
                        if (response == null) {
                            try {
                                ProomBugReportManager.report("linkApply", 111, "请求结果是空")
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                            val content = "linkApplyService response == null"
                            LogManagerLite.getInstance().writeLog("proom-new", content)
                        } else {
                            try {
                                ProomBugReportManager.report("linkApply", response.errno, "请求失败")
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                            val content = "linkApplyService response.data = " + response.data
                            LogManagerLite.getInstance().writeLog("proom-new", content)
                        }
                        null
                    } catch (e: Exception) {
                        e
                    }
                    e?.printStackTrace()
                    updateLinkState(LinkState.IDLE)
                    LinkStateGetter.getInstance().setLinked(false)
                    ToastUtils.showToastRes(BaseApplication.getContext(), R.string.proom_link_apply_failed)
                    stateListener?.onApplyFailed()
                    // The response can be null on this path, so errno is only read after the null
                    // test.
                    if (response != null && response.errno == 21000) {
                        stateListener?.onServiceBusy()
                    }
                    return
                }
                try {
                    ProomBugReportManager.report("linkApply", response.errno, "请求成功")
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // A JSON parse error or a missing linkid is swallowed and falls through to the
                // failure path below. For example, data "{}" gives optString "" and ends in IDLE
                // with the failure toast.
                try {
                    val obj = JSONObject(response.data)
                    val newLinkId = obj.optString("linkid")
                    if (!TextUtils.isEmpty(newLinkId)) {
                        linkId = newLinkId
                        updateLinkState(LinkState.APPLIED)
                        // The linked flag stays false while APPLIED; only CONNECTED sets it true.
                        LinkStateGetter.getInstance().setLinked(false)
                        // A listener exception is caught here so that it cannot reach the outer
                        // catch and run the failure path after the state is already APPLIED.
                        try {
                            stateListener?.onLinkApplySuccess()
                        } catch (e: Exception) {
                        }
                        if (showSuccessToast) {
                            ToastUtils.showToast(BaseApplication.getContext(), "申请成功，请稍后...")
                        }
                        return
                    }
                } catch (e: Exception) {
                }
                updateLinkState(LinkState.IDLE)
                LinkStateGetter.getInstance().setLinked(false)
                ToastUtils.showToastRes(BaseApplication.getContext(), R.string.proom_link_apply_failed)
                stateListener?.onApplyFailed()
                if (response.errno == 21000) {
                    stateListener?.onServiceBusy()
                }
            }
        })
    }

    /**
     * Sets CONNECTED without a request and without saving linkId to PreferenceManagerLite, unlike
     * the success path in connectMic.
     */
    fun markConnected() {
        updateLinkState(LinkState.CONNECTED)
        LinkStateGetter.getInstance().setLinked(true)
    }

    /**
     * Returns false without a request when an end is already pending, when ids are missing (with a
     * toast), or when linkId is empty (without a toast); true means a request was sent.
     */
    fun requestEndLink(): Boolean {
        if (linkEnding) return false
        if (hasMissingIds() || TextUtils.isEmpty(linkId)) return false
        linkEnding = true
        ProomNetUtils.cancelLink(hostUid, linkId, object : ModelRequestListener<BaseBean?> {
            override fun onAsyncResponse(bean: BaseBean?) {}
            override fun onFailure(e: HttpError?, errno: Int, error: String?, response: BaseBean?) {
                linkEnding = false
                stateListener?.onEndFailed()
            }

            override fun onResponse(response: BaseBean?) {
                linkEnding = false
                // onEndSuccess runs before the state goes IDLE and linkId is cleared, so the
                // listener still sees the old values. The id saved in preferences is not cleared
                // here.
                if (null != response && response.errno == 0) {
                    stateListener?.onEndSuccess()
                    updateLinkState(LinkState.IDLE)
                    LinkStateGetter.getInstance().setLinked(false)
                    linkId = ""
                    return
                }
                ToastUtils.showToastRes(BaseApplication.getContext(), R.string.proom_link_cancel_failed)
                stateListener?.onEndFailed()
            }
        })
        return true
    }

    /**
     * Requires linkId and sn to be non-empty, but not hostUid. If either is empty, it logs, shows
     * a toast and calls onConnectFailed without setting connecting.
     */
    fun connectMic(sn: String?) {
        if (connecting) {
            return
        }
        if (!TextUtils.isEmpty(linkId) && !TextUtils.isEmpty(sn)) {
            connecting = true
            ProomNetUtils.connectLink(hostUid, linkId, sn, object : ModelRequestListener<LiveMicLayoutBean?> {
                override fun onAsyncResponse(response: LiveMicLayoutBean?) {}

                // Neither failure path changes linkState, so a failed connect leaves it at
                // APPLIED. Only this transport failure posts PersonalPartyQuitInfo on the event
                // bus, after the listener calls; a non-zero errno response does not.
                override fun onFailure(e: HttpError?, errno: Int, error: String?, response: LiveMicLayoutBean?) {
                    try {
                        LogManagerLite.getInstance().writeLog("proom_work", "linkConnect onFailure $errno,$error")
                        ProomBugReportManager.report("linkConnect", errno, error)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    connecting = false
                    stateListener?.onConnectFailed()
                    ToastUtils.showToast(AppEnvLite.getContext(), error)
                    if (errno == 21000) {
                        stateListener?.onServiceBusy()
                    }
                    val quitInfo = PersonalPartyQuitInfo("connect失败，稍后重试")
                    EventBusManager.getInstance().getEventBus().post(quitInfo)
                }

                override fun onResponse(response: LiveMicLayoutBean?) {
                    connecting = false
                    // 校验返回结果，只有errno为0才表示上麦成功
                    if (null != response && response.errno == 0) {
                        updateLinkState(LinkState.CONNECTED)
                        LinkStateGetter.getInstance().setLinked(true)
                        stateListener?.onLinkConnected()
                        // Saving the id lets endLink recover it when the in-memory linkId is
                        // empty, for example in a new instance where it starts as null.
                        PreferenceManagerLite.setProomLinkId(linkId)
                        try {
                            LogManagerLite.getInstance().writeLog("proom_work", "linkConnect 上麦成功,linkId = $linkId")
                            ProomBugReportManager.report("linkConnect", response.errno, "上麦成功")
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        // The success toast is shown only to a non-anchor who is in a room.
                        if (ProomStateGetter.isInProom() && !ProomStateGetter.isAnchor()) {
                            ToastUtils.showToast(BaseApplication.getContext(), "上麦成功")
                        }
                        return
                    }
                    try {
                        if (response == null) {
                            LogManagerLite.getInstance().writeLog("proom_work", "linkConnect 请求结果是空")
                            ProomBugReportManager.report("linkConnect", 111, "请求结果是空")
                        } else {
                            LogManagerLite.getInstance().writeLog("proom_work", "linkConnect 请求失败")
                            ProomBugReportManager.report("linkConnect", response.errno, "请求失败")
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    // 上麦失败
                    ToastUtils.showToastRes(BaseApplication.getContext(), R.string.proom_link_connect_failed)
                    stateListener?.onConnectFailed()
                    if (response?.errno == 21000) {
                        stateListener?.onServiceBusy()
                    }
                }
            })
        } else {
            LogManager.getInstance().writeLog("proom-new", "linkConnect:linkId:$linkId:sn:$sn")
            ToastUtils.showToastRes(BaseApplication.getContext(), R.string.proom_link_connect_params_empty)
            stateListener?.onConnectFailed()
        }
    }

    /**
     * Has no pending-request guard. When linkId is empty, it falls back to the saved id and
     * reports code 222, whether or not a saved id was found. If the id is still empty after that,
     * it only logs and returns.
     */
    fun endLink() {
        if (TextUtils.isEmpty(linkId)) {
            linkId = PreferenceManagerLite.getProomLinkId()
            if (!TextUtils.isEmpty(linkId)) {
                LogManager.getInstance().writeLog("proom-new", "linkEnd1, linkId:$linkId")
            }
            try {
                ProomBugReportManager.report("linkEnd", 222, "上次非正常退出")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        if (TextUtils.isEmpty(linkId)) {
            LogManager.getInstance().writeLog("proom-new", "linkEnd2, linkId == null")
            return
        } else {
            LogManager.getInstance().writeLog("proom-new", "linkEnd2, linkId:" + linkId + "," + LivingLog.getStackTraceString())
        }
        // Neither callback notifies the LinkStateListener. On failure, linkState, linkId and the
        // saved id are left as they are, so endLink can be called again. On success, it resets
        // VirtualLiveModeStateManager, runs resetAfterEnd and clears the saved id.
        ProomNetUtils.endLink(hostUid, linkId, object : ModelRequestListener<BaseBean?> {
            override fun onAsyncResponse(response: BaseBean?) {}
            override fun onFailure(e: HttpError?, errno: Int, error: String?, response: BaseBean?) {
                try {
                    LogManagerLite.getInstance().writeLog("proom_work", "linkEnd onFailure ${errno},${error}")
                    ProomBugReportManager.report("linkEnd", errno, error)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                if (TextUtils.isEmpty(error)) {
                    ToastUtils.showToastRes(BaseApplication.getContext(), R.string.proom_link_end_failed)
                } else {
                    ToastUtils.showToast(BaseApplication.getContext(), error)
                }
            }

            override fun onResponse(response: BaseBean?) {
                if (null != response && response.errno == 0) {
                    VirtualLiveModeStateManager.reset()
                    this@ProomLinkStateManager.resetAfterEnd()
                    PreferenceManagerLite.setProomLinkId("")
                    try {
                        LogManagerLite.getInstance().writeLog("proom_work", "linkEnd 连麦结束成功")
                        ProomBugReportManager.report("linkEnd", 0, "连麦结束成功")
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else {
                    ToastUtils.showToastRes(BaseApplication.getContext(), R.string.proom_link_end_failed)
                    try {
                        if (response == null) {
                            LogManagerLite.getInstance().writeLog("proom_work", "linkEnd 请求结果是空")
                            ProomBugReportManager.report("linkEnd", 111, "请求结果是空")
                        } else {
                            LogManagerLite.getInstance().writeLog("proom_work", "linkEnd 请求失败 ")
                            ProomBugReportManager.report("linkEnd", response.errno, "请求失败")
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        })
    }

    /**
     * Only ever moves the state down to IDLE; it never sets APPLIED or linkId and calls no
     * LinkStateListener method. A response with applied false and num <= 0 sets IDLE, while
     * applied true or num > 0 leaves the state as it is; for example, applied false with num 3
     * changes nothing.
     */
    fun prepareLink() {
        if (preparing) {
            return
        }
        if (hasMissingIds()) return
        preparing = true
        ProomNetUtils.prepareLink(hostUid, roomId, object : ModelRequestListener<LinkPrepareBean?> {
            override fun onAsyncResponse(response: LinkPrepareBean?) {}

            override fun onFailure(e: HttpError, errno: Int, error: String?, response: LinkPrepareBean?) {
                preparing = false
                updateLinkState(LinkState.IDLE)
                LinkStateGetter.getInstance().setLinked(false)
            }

            override fun onResponse(response: LinkPrepareBean?) {
                preparing = false
                if (null == response || TextUtils.isEmpty(response.data) || response.errno != 0) {
                    updateLinkState(LinkState.IDLE)
                    LinkStateGetter.getInstance().setLinked(false)
                    return
                }
                if (!response.applied && response.num <= 0) {
                    updateLinkState(LinkState.IDLE)
                    LinkStateGetter.getInstance().setLinked(false)
                }
            }
        })
    }

    /**
     * Returns true when a request was sent, and also when one is already pending, in which case
     * this call produces no callback; it returns false only for missing ids. It takes the server
     * linkid when applied is true but never sets APPLIED itself; callers receive the bean through
     * onLinkPrepared.
     */
    fun prepareLinkWithCallback(): Boolean {
        if (preparing) {
            return true
        }
        if (hasMissingIds()) return false
        preparing = true
        ProomNetUtils.prepareLink(hostUid, roomId, object : ModelRequestListener<LinkPrepareBean?> {
            override fun onAsyncResponse(response: LinkPrepareBean?) {}

            override fun onFailure(e: HttpError?, errno: Int, error: String?, response: LinkPrepareBean?) {
                preparing = false
                updateLinkState(LinkState.IDLE)
                LinkStateGetter.getInstance().setLinked(false)
                if (TextUtils.isEmpty(error)) {
                    // An empty error falls back to the localized failure text; otherwise the
                    // server message is passed on, and the assertion holds because isEmpty
                    // excludes null.
                    stateListener?.onPrepareFailed(errno, BaseApplication.getContext().getString(R.string.proom_link_prepare_failed))
                } else {
                    stateListener?.onPrepareFailed(errno, error!!)
                }
            }

            override fun onResponse(response: LinkPrepareBean?) {
                preparing = false
                if (null == response || TextUtils.isEmpty(response.data) || response.errno != 0) {
                    updateLinkState(LinkState.IDLE)
                    LinkStateGetter.getInstance().setLinked(false)
                    // A rejected response is reported with errno -1, since no transport errno
                    // exists on this path.
                    stateListener?.onPrepareFailed(-1, BaseApplication.getContext().getString(R.string.proom_link_prepare_failed))
                    return
                }
                if (response.applied && !TextUtils.isEmpty(response.linkid)) {
                    linkId = response.linkid
                }
                if (!response.applied) {
                    updateLinkState(LinkState.IDLE)
                    LinkStateGetter.getInstance().setLinked(false)
                }
                stateListener?.onLinkPrepared(response)
            }
        })
        return true
    }

    /**
     * Neither reset touches applying, connecting, linkEnding or the saved id. resetAfterEnd also
     * clears preparing, so a new prepare can start even while an older one is still pending.
     */
    fun resetLink() {
        linkId = ""
        updateLinkState(LinkState.IDLE)
        LinkStateGetter.getInstance().setLinked(false)
    }

    fun resetAfterEnd() {
        linkId = ""
        updateLinkState(LinkState.IDLE)
        LinkStateGetter.getInstance().setLinked(false)
        preparing = false
    }

    // 添加监听器，用于通知其他监听器连麦状态改变
    private var linkingStateListener: LinkingStateListener? = null

    /**
     * Called on every linkState assignment, including one that repeats the current value, such as
     * IDLE to IDLE, since updateLinkState does not compare the old and new states.
     */
    interface LinkingStateListener {
        fun onLinkStateChanged(state: LinkState)
    }

    fun setLinkingStateListener(linkingStateListener: LinkingStateListener?) {
        this.linkingStateListener = linkingStateListener
    }

    // 连麦状态
    private var linkState = LinkState.IDLE


    /**
     * 统一修改连麦状态，并通知监听器
     */
    private fun updateLinkState(newState: LinkState) {
        // The state is assigned before the notification, so a listener that reads isApplied or
        // isConnected sees the new value.
        this.linkState = newState
        linkingStateListener?.onLinkStateChanged(newState)
    }

    /**
     * Applying, ending and preparing have no state of their own here; they are tracked by the
     * boolean flags above.
     */
    enum class LinkState {
        IDLE,        // 空闲状态，未申请连麦
        APPLIED,     // 已申请连麦
        CONNECTED    // 已上麦
    }

    companion object
}
