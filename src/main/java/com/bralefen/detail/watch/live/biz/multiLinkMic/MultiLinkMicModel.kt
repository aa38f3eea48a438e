/*
 * Runs a multi-party link-mic session as a state machine over LinkEvent objects. Server events
 * enter through onMessageEvent2: they are either adopted at once as curLinkEvent or parked in the
 * single nextLinkEvent slot until the running step reports back. RTC callbacks come in through the
 * on* methods, and the onIntercept* methods then decide whether the queued event replaces the
 * current one. The steps go stop normal publish, init the RTC worker, join the room, request the
 * connection, then leave and prepare normal publish again. Results reach the UI through the
 * coroutine flows and the main-looper Handler.
 */
package com.bralefen.detail.watch.live.biz.multiLinkMic

import android.app.Activity
import android.app.Application
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.engine.logfile.LogManager
import com.engine.logfile.LogManagerLite
import com.bralefen.apmlibrary.ReportManager
import com.bralefen.detail.watch.live.biz.rtcbiz.CommonRtcBizListener
import com.bralefen.detail.watch.live.core.WidgetExtInfo
import com.bralefen.env.AppEnvLite
import com.bralefen.h5plugin.bean.JSBridgeBean
import com.bralefen.live.hard.RtmpControl
import com.bralefen.live.layout.bean.FpsInfo
import com.bralefen.network.HttpTask
import com.bralefen.pk.LinkEvent
import com.bralefen.pk.LinkState
import com.bralefen.pk.LinkUserState
import com.bralefen.rtc.IMineRtcListener
import com.bralefen.rtc.RTCClientRoleType
import com.bralefen.rtc.info.RtcJoinBean
import com.bralefen.user.UserUtilsLite
import com.bralefen.utils.LivingLog
import com.bralefen.utils.ToastUtils
import com.bralefen.video_render.engine.VideoRenderEngine
import com.bralefen.video_render.widget.LiveWidget
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import org.json.JSONObject
import java.util.HashMap
import java.util.concurrent.atomic.AtomicBoolean

/**
 *
 * 统一连麦业务层
 */
class MultiLinkMicModel(
    app: Application,
    private val rtcBizListener: CommonRtcBizListener?,
) : AndroidViewModel(app) {
    /**
     * Request in flight while the link is being negotiated; onMessageEvent2 cancels it when a
     * matching event with type 254 arrives in SERVER_NOTIFYING.
     */
    internal var httpTask: HttpTask? = null
    private var connectFailed = false
    /**
     * Set to true only by the waiting branch of exitRoom2, just before leaveChannel. It tells
     * onLeaveResult that normal publish was already prepared, so the leave callback must not
     * prepare it again.
     */
    private var leavePending = false
    /**
     * Completed by startNormalPublish and cancelled then cleared by exitRoom2 on every call, so a
     * newer exit never waits on an older exit's deferred.
     */
    internal var stopDeferred: CompletableDeferred<Unit>? = null

    internal var liveId: String? = null

    private var audioMuted: Boolean = false

    internal var curLinkEvent: LinkEvent? = null //串行消息时 保存当前连麦流程的事件
    /**
     * Only one event can wait: a later message overwrites an earlier queued one instead of lining
     * up behind it.
     */
    internal var nextLinkEvent: LinkEvent? = null //串行消息时 等待处理的下个事件

    private var eventSeq: Long = 0

    private var frontCamera = false

    /**
     * True from stopNormalPublish until startNormalPublish. While it is false,
     * onPrepareNormalPublishResult and the stop-normal callbacks do nothing.
     */
    private var isLinking = false

    private var linkUserStates: MutableList<LinkUserState>? = null

    /**
     * Filled crosswise by initRtcWorker: an audience-role join bean is kept here and a host-role
     * bean in audienceJoinBean. stopLinkPublishForLowLatency reads this field and
     * finishLinkPublish reads the other; both fall back to RTCClientRoleType.defaultJoinBean when
     * the field is null.
     */
    private var anchorJoinBean: RtcJoinBean? = null
    private var audienceJoinBean: RtcJoinBean? = null

    /**
     * Stored H5 bridge requests keyed by name; the send*Callback methods only emit when an entry
     * exists under "showLinkApplyView" or "showLinkMicInvitationView".
     */
    internal val jsBridgeBeans = mutableMapOf<String, JSBridgeBean>()

    internal var userId = ""

    /**
     * Set while exitRoom2 waits for normal publish before leaving; doMineRtc refuses to start a
     * new link while it is set.
     */
    private val exitingFlag = AtomicBoolean(false)

    /**
     * Records that doMineRtc was refused because an exit was still running; each exitRoom2 path
     * and each successful doMineRtc entry clears it.
     */
    private val mineRtcPendingFlag = AtomicBoolean(false)

    /**
     * A MutableSharedFlow with no replay, so an emit while nobody collects is dropped rather than
     * kept for later subscribers.
     */
    internal val linkActionFlow = MutableSharedFlow<LinkAction>()

    internal val linkingStateFlow = MutableStateFlow<LinkingState?>(null)

    /**
     * Carries the user id and the camera facing that switchCamera asked for; it stays null until
     * the first switch.
     */
    private val cameraSwitchFlow = MutableStateFlow<Pair<String, Boolean>?>(null)

    /**
     * Holds the latest message forwarded from the Handler; each message is a fresh copy, so
     * identical contents still count as a new value.
     */
    internal val messageFlow = MutableStateFlow<Message?>(null)

    private val widgetExtFlow = MutableSharedFlow<WidgetExtInfo>()

    private var handler: Handler? = null

    init {
        // Bound to the main looper, so handleMessage and the launched coroutine start on the UI
        // thread.
        handler = object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg: Message) {
                // The Looper recycles msg as soon as handleMessage returns, while collectors read
                // messageFlow later, so a private copy is stored instead of the original.
                val copy = Message.obtain(msg)
                viewModelScope.launch {
                    handleMessageState(copy)
                }
            }
        }
    }

    private suspend fun handleMessageState(msg: Message) {
        messageFlow.emit(msg)
    }

    companion object {
        internal const val TAG = "MultiLinkMicModel"
        private val sendJoinSuccessEvent = true

        fun getTag(): String {
            return TAG
        }
    }

    /**
     * Configures the encoder only when the current event has already joined; the local audio mute
     * state is applied even when there is no current event.
     */
    fun startLinkPublish() {
        LogManagerLite.getInstance().log(TAG, "---multilink---startLinkPublish roomName:${curLinkEvent?.roomName}")
        curLinkEvent?.let {
            if(it.joinSuccess){
                configureVideoEncoder()
            }
        }
        muteLocalAudioStream()
    }

    fun getLiveId() = liveId

    /**
     * startLinkPublish runs before onJoinResult(true), so it still sees the joinSuccess value that
     * onJoinResult stored last time; onJoinResult then configures the encoder again on success.
     */
    private suspend fun onJoinChannelSuccessAsync(channel: String, uid: String, elapsed: Int) {
        LogManagerLite.getInstance().log(TAG, "---multilink---enter uid:${uid} channelName:${channel}  success")
        startLinkPublish()
        onJoinResult(true)
    }

    fun onJoinChannelSuccess(channel: String, uid: String, elapsed: Int) {
        viewModelScope.launch{
            onJoinChannelSuccessAsync(channel,uid,elapsed)
        }
    }

    /**
     * The stats argument is not used; every leave callback goes through onLeaveResult.
     */
    fun onLeaveChannel(stats: IMineRtcListener.RtcStats?) {
        LogManagerLite.getInstance().log(TAG, "---multilink---onLeaveChannel success")
        onLeaveResult()
    }


    fun getLinkMode(): String {
        return curLinkEvent?.mode ?: ""
    }

    fun getNextLinkEvent() = nextLinkEvent

    fun getRtcBizListener() = rtcBizListener

    private fun logRemoteOffline(uid: String?, offline: Boolean) {
        LogManagerLite.getInstance().log(
            TAG,
            "---multilink-- setOffline uid:$uid,isOffline:$offline"
        )
    }

    fun isFrontCamera(): Boolean = frontCamera

    fun setFrontCamera(boolean: Boolean) {
        frontCamera = boolean
    }

    /**
     * Emits the target facing first and then flips the field. For example, with frontCamera false
     * the flow gets (uid, true) and frontCamera becomes true.
     */
    fun switchCamera() {
        viewModelScope.launch {
            cameraSwitchFlow.emit(Pair(UserUtilsLite.getUserId(), !isFrontCamera()))
            setFrontCamera(!isFrontCamera())
        }
    }

    /**
     * False when there is no current event, or when its state is anything other than
     * LINK_PUBLISHING.
     */
    fun isLinkPublishing(): Boolean {
        return curLinkEvent?.let {
            it.state == LinkState.LINK_PUBLISHING
        }?:let {
            false
        }
    }

    private fun isAudioDisabled(): Boolean {
        return false
    }

    fun isLinkingNow() = isLinking

    private fun isLowLatencyEnabled(): Boolean {
        return false
    }

    fun isAudioMuted() = audioMuted

    /**
     * Pushes the stored audioMuted value to the RTC layer; startNormalPublish resets that value to
     * false, so a new link starts unmuted.
     */
    private fun muteLocalAudioStream() {
        LogManagerLite.getInstance().log("link_sdk", "2muteLocalAudioStream:${audioMuted}")
        rtcBizListener?.muteLocalAudioStream(audioMuted)
    }

    fun setEventSeq(seq: Long) {
        eventSeq = seq
    }

    fun setHttpTask(httpTask: HttpTask?) {
        this.httpTask = httpTask
    }

    /**
     * Serializes server link events. With no current event, or one whose state is null, the new
     * event is adopted directly. Otherwise it is dropped if it is stale, applied at once in
     * NORMAL_PUBLISHING, or queued in nextLinkEvent so the callback of the running step can pick
     * it up.
     */
    internal fun onMessageEvent2(linkEvent: LinkEvent) {
        LogManagerLite.getInstance().log(TAG, "onMessageEvent() linkEvent = ${linkEvent.toString()}")
        curLinkEvent?.let {
            LogManagerLite.getInstance()
                .log(TAG, "onMessageEvent() curSeq:" + it.seq + ",newSeq:" + linkEvent.seq)
            // 丢弃比当前事件更旧的消息
            val seq = linkEvent.seq
            // A seq of 0 or below is never treated as stale. For example, with a current seq of
            // 10, seq 7 is dropped while seq 0 and seq 12 go on.
            if (seq > 0L && seq < it.seq) {
                return
            }
            LogManagerLite.getInstance().log(
                TAG,
                "onMessageEvent() curlink state:" + it.state + " - " + it.eventType + " - " + it.linkRoomId
            )
            // When the current state is null, this block is skipped without returning and the
            // event falls through to swapLinkEvent below.
            it.state?.let { state ->
                when (state) {
                    LinkState.NORMAL_STOPING -> {
                        nextLinkEvent = linkEvent
                    }
                    LinkState.ROOM_JOINING -> {
                        nextLinkEvent = linkEvent
                        // While joining, the event is queued; a type 254 event for the same
                        // linkRoomId also starts leaving the room now, and the leave callback then
                        // adopts the queued event.
                        if(TextUtils.equals(it.linkRoomId, linkEvent.linkRoomId)){
                            if (linkEvent.eventType == 254) {
                                if(isLowLatencyEnabled()){
                                    stopLinkPublishForLowLatency(anchorJoinBean)
                                }else{
                                    exitRoom2(RtmpControl.isReplaceStreamEnabled() && AppEnvLite.isReplaceStreamSupported())
                                }
                            }
                        }
                    }
                    LinkState.SERVER_NOTIFYING -> {
                        nextLinkEvent = linkEvent
                        if(TextUtils.equals(it.linkRoomId, linkEvent.linkRoomId)){
                            if (linkEvent.eventType == 254) {
                                // 取消当前请求
                                httpTask?.cancel()
                                if(isLowLatencyEnabled()){
                                    stopLinkPublishForLowLatency(anchorJoinBean)
                                }else{
                                    exitRoom2(RtmpControl.isReplaceStreamEnabled() && AppEnvLite.isReplaceStreamSupported())
                                }
                            }
                        }
                    }
                    LinkState.NORMAL_PREPAREING -> {
                        nextLinkEvent = linkEvent
                    }
                    LinkState.LINKSN_GETING -> {
                        nextLinkEvent = linkEvent
                    }
                    // While link publishing, every new event, whatever its type or room, is queued
                    // and the room is left; the leave result then hands the event on through
                    // onInterceptLeaveResult.
                    LinkState.LINK_PUBLISHING -> {
                        nextLinkEvent = linkEvent
                        if(isLowLatencyEnabled()){
                            stopLinkPublishForLowLatency(anchorJoinBean)
                        }else{
                            exitRoom2(RtmpControl.isReplaceStreamEnabled() && AppEnvLite.isReplaceStreamSupported())
                        }
                    }
                    // Only in this state does the new event replace the current one at once, since
                    // no link step is running.
                    LinkState.NORMAL_PUBLISHING -> {
                        swapLinkEvent(linkEvent)
                    }
                    LinkState.ROOM_LEAVING -> {
                        nextLinkEvent = linkEvent
                    }
                    LinkState.ROOM_LEAVING_BY_FAILED -> {
                        nextLinkEvent = linkEvent
                    }
                }
                return
            }
        }
        //无当前连麦 ，开启连麦
        LogManagerLite.getInstance()
            .log(TAG, "---multilink---onMessageEvent type:${linkEvent.eventType}  swapLinkEvent ")
        swapLinkEvent(linkEvent)
    }

    fun getJsBridgeBeans() = jsBridgeBeans

    fun getUserId2() = userId

    fun getHandler() = handler

    fun getMessageFlow(): MutableSharedFlow<Message?> = messageFlow

    fun getCameraSwitchFlow(): MutableSharedFlow<Pair<String, Boolean>?> = cameraSwitchFlow

    fun getWidgetExtFlow(): MutableSharedFlow<WidgetExtInfo> = widgetExtFlow

    fun getExitingFlag() = exitingFlag

    fun getMineRtcPendingFlag() = mineRtcPendingFlag

    /**
     * Requests with an empty method are ignored before any coroutine starts.
     */
    fun processMultiH5(jsBridgeBean: JSBridgeBean) {
        if (TextUtils.isEmpty(jsBridgeBean.method)) {
            return
        }
        viewModelScope.launch {
            processMultiH5Async(jsBridgeBean)
        }
    }

    /**
     * Always clears the queue. Type 253 starts the chain stopNormalPublish, then
     * finishLinkPublish, then doMineRtc; type 254 only marks the event NORMAL_PUBLISHING; any
     * other type is stored with no further step.
     */
    private fun swapLinkEvent(le: LinkEvent?) {
        curLinkEvent = le
        nextLinkEvent = null
        le?.let { event ->
            when (event.eventType) {
                253 -> {
                    stopNormalPublish()
                }
                254 -> {
                    event.state = LinkState.NORMAL_PUBLISHING
                }
            }
        }
    }

    //加入连麦房间
    private fun joinRoom() {
        // The state is set before joinChannel, so onMessageEvent2 queues events that arrive during
        // the join; onJoinResult calls this method again for retries.
        LogManagerLite.getInstance().log(TAG, "---multilink---joinRoom state:${LinkState.ROOM_JOINING} roomName:${curLinkEvent?.roomName}")
        curLinkEvent?.state = LinkState.ROOM_JOINING
        rtcBizListener?.joinChannel(curLinkEvent?.roomName ?: "",UserUtilsLite.getUserId(),1)
    }

    /**
     * Begins the link for the current event: worker setup, then encoder and audio setup, then the
     * channel join. A queued event checked through onInterceptGetSnResult takes priority and ends
     * the call before any RTC work.
     */
    private fun doMineRtc(rtcJoinBean: RtcJoinBean) {
        if (exitingFlag.get()) {
            LogManagerLite.getInstance().log("link_pk", "doMineRtc 等上一个连麦结束")
            mineRtcPendingFlag.set(true)
            return
        }
        mineRtcPendingFlag.set(false)
        LogManagerLite.getInstance().log(TAG, "doMineRtc 1")
        // With no current event nothing is started, although the pending flag has already been
        // cleared.
        curLinkEvent?.let {
            //调用接口sn 获取结果拦截
            if (onInterceptGetSnResult()) {
                return
            }
            //初始化rtc
            initRtcWorker(rtcJoinBean)
            //加入房间
            startLinkPublish()
            joinRoom()
        }
    }

    fun stopPlay(uid: String) {
        LogManagerLite.getInstance().log(TAG, "stopPlay uid:$uid")
    }

    /**
     * Stops the local preview before releasing the RTC worker.
     */
    internal fun stopLinkPublish() {
        LogManagerLite.getInstance().log(TAG, "---multilink---stopLinkPublish roomName:${curLinkEvent?.roomName}")
        stopPreview()
        releaseRtc()
    }

    /**
     * Re-configures the engine with role 2, tears down the link publish and the link render inside
     * a coroutine, then prepares normal publish.
     */
    private fun stopLinkPublishForLowLatency(rtcJoinBean: RtcJoinBean?) {
        LogManager.getInstance().log(TAG, "---multilink---stopLinkPublishForLowLatency ")
        joinRtcWithRole(rtcJoinBean?: RTCClientRoleType.defaultJoinBean,2)

        viewModelScope.launch {
            stopLinkPublish()
            LogManagerLite.getInstance().log(getTag(), "---multilink---stopLinkPublishForLowLatency--stopRender ")
            VideoRenderEngine.stopLinkRender(null, 0, 0, 15)
        }

        prepareNormalPublish()
    }

    /**
     * Marks the session as linking (also through AppEnvLite.setLinking) and moves to
     * NORMAL_STOPING; finishLinkPublish then reports the stop result, which leads into joining the
     * link.
     */
    private fun stopNormalPublish() {
        LogManagerLite.getInstance().log(TAG, "---multilink---stopNormalPublish state:NORMAL_STOPING")
        isLinking = true
        AppEnvLite.setLinking(isLinking)
        curLinkEvent?.state = LinkState.NORMAL_STOPING
        finishLinkPublish()
    }

    /**
     * Reports the stop result synchronously as a success and then turns on the audio volume
     * indication with an empty callback.
     */
    fun finishLinkPublish() {
        if (isLowLatencyEnabled()) {
            onStopNormalPublishResultForLowLatency(audienceJoinBean)
        } else {
            onStopNormalPublishResult(true)
        }
        VideoRenderEngine.enableAudioVolumeIndication(true) { }
    }

    /**
     * Picks the leaving state first: on a connect failure it is ROOM_LEAVING_BY_FAILED if the RTC
     * layer is active, otherwise NORMAL_PUBLISHING at once; without a failure it is ROOM_LEAVING.
     * Then it either leaves the channel at once, or first prepares normal publish and waits before
     * leaving.
     */
    fun exitRoom2(waitNormalPublish: Boolean = false, isConnectFailed: Boolean = false) {
        this.connectFailed = isConnectFailed
        if (isConnectFailed) {
            if (rtcBizListener?.isActive() == true) {
                curLinkEvent?.state = LinkState.ROOM_LEAVING_BY_FAILED
            } else {
                curLinkEvent?.state = LinkState.NORMAL_PUBLISHING
            }
        } else {
            curLinkEvent?.state = LinkState.ROOM_LEAVING
        }
        LogManagerLite.getInstance()
            .log(TAG, "exitRoom() state:${curLinkEvent?.state},roomName:${curLinkEvent?.roomName},wait:${waitNormalPublish},${LivingLog.getStackTrace()}")
        setLeavePending(false)
        // A previous exit still waiting on its deferred is cancelled, so only this call's exit
        // goes on.
        stopDeferred?.let { deferred ->
            if (deferred.isActive) {
                deferred.cancel()
            }
        }
        stopDeferred = null
        if (rtcBizListener?.isActive() == true) {
            val roomName = curLinkEvent?.roomName ?: ""
            // The room name is read before the coroutine starts, so the channel that gets left is
            // the one current at call time even if curLinkEvent changes during the wait.
            if (waitNormalPublish) {
                viewModelScope.launch {
                    exitingFlag.set(true)
                    mineRtcPendingFlag.set(false)
                    prepareNormalPublish()

                    val start = System.currentTimeMillis()
                    // Waits at most 10,000 ms for exitRoomResult; when the wait runs out, result
                    // is null and isTimeout is true, but leaveChannel is still called.
                    val result = withTimeoutOrNull(10_000L) {
                        exitRoomResult()
                    }
                    val isTimeout = result == null
                    LogManagerLite.getInstance().log("link_pk","deferredStop ,start stopLink,isTimeOut:${isTimeout},waitFor:${System.currentTimeMillis() - start}")
                    setLeavePending(true)
                    rtcBizListener?.leaveChannel(roomName)
                }
            } else {
                // In the direct path no wait is running, so both flags are cleared and
                // leavePending stays false; onLeaveResult will then prepare normal publish itself.
                exitingFlag.set(false)
                mineRtcPendingFlag.set(false)
                rtcBizListener?.leaveChannel(curLinkEvent?.roomName ?: "")
            }
        } else {
            // No leave callback will arrive from an inactive RTC layer, so the queued event is
            // dispatched as if the leave had succeeded.
            onInterceptLeaveResult(true)
        }
    }


    fun applyLocalAudioMuteState(muteAudio: Boolean) {
        rtcBizListener?.muteLocalAudioStream(muteAudio)
    }

    fun applyLocalVideoMute(muteVideo: Boolean) {
        rtcBizListener?.muteLocalVideoStream(muteVideo)
    }

    fun onClientRoleChanged(oldRole: Int, newRole: Int) {
        val lowLatency = isLowLatencyEnabled()
        LogManager.getInstance().log(TAG, "---multilink---, onClientRoleChanged $oldRole - $newRole lowlatency:$lowLatency")
    }

    //加入房间结果
    internal fun onJoinResult(isSuccess: Boolean) {
        // A failed join is retried while retryCount is below 3. From 0 the counter goes 1, 2, 3,
        // so the fourth failure in a row shows the toast, reports the failure and falls back to
        // normal publish. Success or final failure resets the count to 0.
        LogManagerLite.getInstance().log(TAG, "---multilink---onJoinResult isSuccess:$isSuccess")
        curLinkEvent?.let {
            //加入房间失败重试
            if (!isSuccess && it.retryCount < 3) {
                LogManagerLite.getInstance().log(TAG, "---multilink---onJoinResult retry count:${it.retryCount}")
                it.retryCount++
                joinRoom()
                return
            }
            it.retryCount = 0
            //加入失败上报
            if (!isSuccess) {
                ToastUtils.showToast(AppEnvLite.getContext(), "加入连麦房间失败")
                it.failReason = "stream"
                it.failDetail = "加入连麦房间失败"

                sendLinkFailure()

                rtcBizListener?.onJoinFailed()
            }
            //加入成功后记录状态
            it.joinSuccess = isSuccess
            //加入拦截
            if (onInterceptJoinResult(isSuccess)) {
                // A queued event, or a current event of type 254, takes over here, so
                // requestConnect or the fallback never runs for that event.
                return
            }

            //加入房间成功开启视频推流
            if (isSuccess) {
                // sendJoinSuccessEvent is a constant true, so the encoder is configured on every
                // successful join that was not intercepted.
                if (sendJoinSuccessEvent) {
                    configureVideoEncoder()
                }
                requestConnect()
            } else {
                //加入连麦房间失败，开启非连麦流
                prepareNormalPublish()
            }
        }
    }

    /**
     * The two IO coroutines are launched and not awaited; the state handling below goes on right
     * away. The queued event wins first; otherwise normal publish is prepared, unless exitRoom2's
     * waiting branch already prepared it.
     */
    private fun onLeaveResult() {
        LogManagerLite.getInstance().log(TAG, "---multilink---onLeaveResult ")
        viewModelScope.launch(Dispatchers.IO) {
            launch { leaveResult() }
            launch { emitLinkingStateOnLeave() }
        }
        curLinkEvent?.joinSuccess = false
        if (onInterceptLeaveResult(true)) {
            return
        }
        if (!leavePending) {
            prepareNormalPublish()
        } else {
            // Turns a failure-driven leave into NORMAL_PUBLISHING, since normal publish was
            // already prepared before leaving.
            if (curLinkEvent?.state == LinkState.ROOM_LEAVING_BY_FAILED) {
                curLinkEvent?.state = LinkState.NORMAL_PUBLISHING
            }
        }
    }

    private fun setLeavePending(isLeavePending: Boolean) {
        leavePending = isLeavePending
    }

    /**
     * Preparation is reported back as an immediate success, so NORMAL_PREPAREING turns into
     * NORMAL_PUBLISHING in the same call whenever a link was active.
     */
    private fun prepareNormalPublish() {
        LogManagerLite.getInstance()
            .log(TAG, "---multilink---prepareNormalPublish state:${curLinkEvent?.state},isLinking = ${isLinking}")
        curLinkEvent?.state = LinkState.NORMAL_PREPAREING
        //直接回调非连麦开始
        onPrepareNormalPublishResult(true)
    }


    fun onPrepareNormalPublishResult(isSuccess: Boolean) {
        LogManagerLite.getInstance().log(
                TAG,
                "---multilink---onPrepareNormalPublishResult isSuccess:" + isSuccess + ",isLinking:" + isLinking
            )
        // With no link active there is no normal stream to restart, so the state stays
        // NORMAL_PREPAREING.
        if (!isLinking) {
            return
        }
        if (!isSuccess) {
            ToastUtils.showToast(AppEnvLite.getContext(), "开非连麦流失败")
        }

        //拦截
        if (onInterceptPrepareNormalResult()) {
            return
        }

        startNormalPublish()
    }

    //非连麦开始
    private fun startNormalPublish() {
        // Ends the link locally: clears the linking flag and the mute, sets the state, releases
        // any exit waiting on stopDeferred, and drops the per-user link states.
        isLinking = false
        audioMuted = false
        curLinkEvent?.state = LinkState.NORMAL_PUBLISHING
        // An exit waiting for the normal stream (exitRoom2 with waitNormalPublish) goes on now.
        stopDeferred?.complete(Unit)

        LogManagerLite.getInstance().log(TAG,
            "---multilink---startNormalPublish state:${curLinkEvent?.state}, thread:${Thread.currentThread()}")
        stopPlay(UserUtilsLite.getUserId())
        linkUserStates?.clear()
        linkUserStates = null
    }

    /**
     * The mode is written to the current event synchronously (no-op without one), while the widget
     * info is emitted later on widgetExtFlow.
     */
    fun changeWidgetExtState(mode: String, show: Boolean, showInLiveStream: Boolean, isVirtualLiveShow: Boolean, mRtcEnable: Boolean, mClientType: Int) {
        curLinkEvent?.mode = mode

        viewModelScope.launch {
            val data = WidgetExtInfo(show, showInLiveStream, isVirtualLiveShow, mRtcEnable, mClientType)
            widgetExtFlow.emit(data)
        }
    }

    fun getLinkingStateFlow(): MutableSharedFlow<LinkingState?> = linkingStateFlow

    /**
     * Any queued event replaces the current one and returns true even if its type is neither 253
     * nor 254; 254 goes to normal publish directly and 253 starts a new link.
     */
    private fun onInterceptPrepareNormalResult(): Boolean {
        nextLinkEvent?.let { event ->
            LogManagerLite.getInstance().log(TAG, "---multilink---onInterceptPrepareNormalResult ")
            curLinkEvent = event
            nextLinkEvent = null
            when (event.eventType) {
                254 -> {
                    startNormalPublish()
                }
                253 -> {
                    stopNormalPublish()
                }
            }
            return true
        }
        return false
    }

    /**
     * Same take-over rule as after prepare, except that a queued 254 goes through
     * prepareNormalPublish instead of straight to startNormalPublish.
     */
    private fun onInterceptGetSnResult(): Boolean {
        nextLinkEvent?.let { event ->
            LogManagerLite.getInstance()
                .log("MultiLinkMicFragment", "---multilink---onInterceptGetSnResult")
            curLinkEvent = event
            nextLinkEvent = null
            when (event.eventType) {
                254 -> {
                    prepareNormalPublish()
                }
                253 -> {
                    stopNormalPublish()
                }
            }
            return true
        }
        return false
    }

    /**
     * After a successful join with an event queued, the room is left first (type 253 without
     * waiting for normal publish), and the queued event stays in place for onInterceptLeaveResult.
     * After a failed join, the queued event is adopted at once.
     */
    private fun onInterceptJoinResult(isSuccess: Boolean): Boolean {
        nextLinkEvent?.let { event ->
            LogManagerLite.getInstance().log(TAG, "---multilink---onInterceptJoinResult")
            if (isSuccess) {
                if (nextLinkEvent != null && nextLinkEvent?.eventType == 253) {
                    exitRoom2()
                } else if (nextLinkEvent != null && nextLinkEvent?.eventType == 254) {
                    exitRoom2(RtmpControl.isReplaceStreamEnabled() && AppEnvLite.isReplaceStreamSupported())
                } else {
                    exitRoom2(RtmpControl.isReplaceStreamEnabled() && AppEnvLite.isReplaceStreamSupported())
                }
            } else {
                curLinkEvent = event
                nextLinkEvent = null
                when (event.eventType) {
                    254 -> {
                        prepareNormalPublish()
                    }
                    253 -> {
                        stopNormalPublish()
                    }
                }
            }
            return true
        }

        // A current event of type 254 never proceeds to requestConnect, even with nothing queued.
        if (curLinkEvent?.eventType == 254) {
            return true
        }
        return false
    }

    /**
     * Returns false only when nothing is queued; every call site passes true, so the queued event
     * is adopted and dispatched by type.
     */
    private fun onInterceptLeaveResult(isSuccess: Boolean): Boolean {
        nextLinkEvent?.let { event ->
            LogManagerLite.getInstance()
                .log(TAG, "---multilink---onInterceptLeaveResult:nextLinkEvent.eventType = ${nextLinkEvent!!.eventType}")
            if (isSuccess) {
                curLinkEvent = event
                nextLinkEvent = null
                when (event.eventType) {
                    254 -> {
                        prepareNormalPublish()
                    }
                    253 -> {
                        stopNormalPublish()
                    }
                }
            } else {
                exitRoom2(RtmpControl.isReplaceStreamEnabled() && AppEnvLite.isReplaceStreamSupported())
            }
            return true
        }
        LogManagerLite.getInstance().log(TAG, "---multilink---onInterceptLeaveResult:nextLinkEvent == null")
        return false
    }

    /**
     * Runs only while linking. A queued 254 goes back to normal publish, a queued 253 (or no
     * queued event) joins the link of curLinkEvent, and any other queued type is adopted with no
     * further step.
     */
    private fun onStopNormalPublishResult(isSucc: Boolean) {
        LogManagerLite.getInstance()
            .log(TAG, "---multilink---onStopNormalPublishResult isSucc:$isSucc,isLinking:$isLinking")
        if (isLinking) {
            if (nextLinkEvent != null) {
                val event = nextLinkEvent!!
                curLinkEvent = event
                nextLinkEvent = null
                when (event.eventType) {
                    254 -> {
                        prepareNormalPublish()
                    }
                    253 -> {
                        joinCurrentLink()
                    }
                }
            } else {
                joinCurrentLink()
            }
        }
    }

    /**
     * Without a join bean on the current event, the link is not started and only a log line is
     * written.
     */
    private fun joinCurrentLink() {
        //开启连麦
        if (curLinkEvent?.mRtcJoinBean != null) {
            doMineRtc(curLinkEvent!!.mRtcJoinBean!!)
        } else {
            LogManagerLite.getInstance().log(TAG, "curLinkEvent?.mRtcJoinBean == null 上麦失败:${curLinkEvent?.state}")
        }
    }

    /**
     * Re-configures the engine with role 1 only while linking.
     */
    private fun onStopNormalPublishResultForLowLatency(rtcJoinBean: RtcJoinBean?) {
        LogManagerLite.getInstance().log(TAG, "---multilink---onStopNormalPublishResultForLowLatency isLinking:$isLinking")
        if (isLinking) {
            joinRtcWithRole(rtcJoinBean?:RTCClientRoleType.defaultJoinBean,1)
        }
    }

    /**
     * Clears both cached join beans and destroys the worker, and allows new links again by
     * clearing exitingFlag.
     */
    internal fun resetRtcState() {
        anchorJoinBean = null
        audienceJoinBean = null
        rtcBizListener?.destroyWorker()
        exitingFlag.set(false)
        mineRtcPendingFlag.get()
    }

    /**
     * Forwards to linkMicState inside viewModelScope, so it stops when the ViewModel is cleared.
     */
    fun dispatchLinkMicState(type: Int, jsonObject: JSONObject, activity: Activity) {
        viewModelScope.launch {
            linkMicState(type,jsonObject,activity)
        }
    }

    /**
     * Only reports the loss with err -1, the current sn and the optional liveId; a report failure
     * is caught and printed.
     */
    fun onConnectionLost(errCode: Int) {
        LogManagerLite.getInstance().log(TAG, "---multilink-- onConnectionLost sdk 会自动重试，自己不需要处理 errCode:${errCode}")
        try {
            val map = HashMap<String,String?>()
            map.put("uid", UserUtilsLite.getUserId())
            liveId?.let {media_room_id ->
                map.put("liveId", media_room_id)
            }
            map.put("sn", getLinkSn())
            map.put("err", "-1")
            map.put("errorCode", "onConnectionLost $errCode")
            ReportManager.report("link_publish_error",map)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Only code 3601 changes state: it counts as a failed join (subject to the retry rule in
     * onJoinResult) when low latency is off or a link is active. Every error, handled or not, is
     * reported afterwards.
     */
    fun onRtcError(err: Int, errorCode: Int) {
        LogManagerLite.getInstance().log(TAG, "---multilink--- onError err:${err}，errorCode:${errorCode}")
        when (err) {
            17 -> {
                LogManagerLite.getInstance().log(TAG, "---multilink--- onError ERR_JOIN_CHANNEL_REJECTED")
            }
            18 -> {
                LogManagerLite.getInstance().log(TAG, "---multilink--- onError ERR_LEAVE_CHANNEL_REJECTED")
            }
            3601 -> {
                if (!isLowLatencyEnabled() || isLinking) {
                    onJoinResult(false)
                }
            }
        }
        try {
            val map = HashMap<String,String?>()
            map.put("uid", UserUtilsLite.getUserId())
            liveId?.let {media_room_id ->
                map.put("liveId", media_room_id)
            }
            map.put("sn", getLinkSn())
            map.put("err", err.toString())
            map.put("errorCode", "onError $errorCode")
            ReportManager.report("link_publish_error",map)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * An empty string when there is no current event or it has no sn.
     */
    fun getLinkSn() = curLinkEvent?.sn ?: ""

    /**
     * Only the size is passed to the widget found for uid; the rotation is ignored and nothing
     * happens when no widget is found.
     */
    fun onRemoteVideoSizeChanged(uid: String?, width: Int, height: Int, rotation: Int) {
        val uid2 = uid
        val liveWidget: LiveWidget? = VideoRenderEngine.getLiveWidget(uid2)
        liveWidget?.onSizeChanged(width, height)
    }

    fun onFirstRemoteVideoFrame(uid: String?, width: Int, height: Int, elapsed: Int) {
        LogManagerLite.getInstance().log(TAG, "---multilink---onFirstRemoteVideoFrame  uid:$uid thread:${Thread.currentThread()}")
        val uid2 = uid
        val liveWidget: LiveWidget? = VideoRenderEngine.getLiveWidget(uid2)
        liveWidget?.onSizeChanged(width, height)
        logRemoteOffline(uid, false)
    }

    fun getRoomId() = curLinkEvent?.linkRoomId ?: ""

    /**
     * Default profile: 480 by 848, 15 fps, rate 1200.
     */
    internal fun createDefaultFpsInfo(): FpsInfo {
        val fpsInfo = FpsInfo()
        fpsInfo.setWidth(480)
        fpsInfo.setHeight(848)
        fpsInfo.setFps(15)
        fpsInfo.setRate(1200)
        return fpsInfo
    }

    fun getLinkActionFlow(): MutableSharedFlow<LinkAction> = linkActionFlow

    fun getCurLinkEvent() = curLinkEvent

    private fun initRtcWorker(rtcJoinBean: RtcJoinBean) {
        // Falls back to scenario 4 when the event has no linkAudio, and to 0 when linkAudio exists
        // but gives a null scenario.
        val audio_scenario = if (curLinkEvent?.linkAudio != null) {
            curLinkEvent?.linkAudio?.getAudio_scenario() ?: 0
        } else {
            4
        }
        rtcBizListener?.initWorker(3,audio_scenario,rtcJoinBean)
        // The bean is cached by role so that the low-latency paths can re-join with the matching
        // bean later.
        if (rtcJoinBean.mRtcType == RTCClientRoleType.hostRole) {
            audienceJoinBean = rtcJoinBean
        } else if (rtcJoinBean.mRtcType == RTCClientRoleType.audienceRole) {
            anchorJoinBean = rtcJoinBean
        }
        val audioDisabled = isAudioDisabled()
        var hasSettings = false
        // Event-specific fps settings win, but only if configEngineEx returns a non-null value;
        // otherwise the default configEngine call below runs with role 1.
        curLinkEvent?.let {
            if (it.fpsInfo != null) {
                LogManagerLite.getInstance().log(TAG, "---multilink---initWorker setting:${it.fpsInfo}")
                rtcBizListener?.configEngineEx(rtcJoinBean,1,it.fpsInfo)?.let {
                    hasSettings = true
                }
            }
        }
        if(!hasSettings) {
            rtcBizListener?.configEngine(rtcJoinBean,1,38,!audioDisabled,false)
        }

        rtcBizListener?.registerCallback()
    }

    /**
     * Same default configuration as in initRtcWorker but with the caller's role, followed by
     * registering the callback; no worker is created.
     */
    private fun joinRtcWithRole(rtcJoinBean: RtcJoinBean,mRole: Int) {
        val audioDisabled = isAudioDisabled()
        rtcBizListener?.configEngine(rtcJoinBean,mRole,38,!audioDisabled,false)

        rtcBizListener?.registerCallback()
    }

    private fun releaseRtc() {
        rtcBizListener?.releaseWorker()
    }

    /**
     * The stored bean is changed in place, so its result stays set for later reads; nothing is
     * emitted when no bean is stored under the key.
     */
    fun sendShowLinkApplyViewCallback(c: JSONObject?) {
        viewModelScope.launch {
            if (jsBridgeBeans["showLinkApplyView"] != null) {
                val jsBridgeBean = jsBridgeBeans["showLinkApplyView"]!!
                jsBridgeBean.result = c
                linkActionFlow.emit(LinkAction.ShowLinkApplyViewCallback(jsBridgeBean))
            }
        }
    }

    fun sendShowLinkMicInvitationViewCallback(c: JSONObject?) {
        viewModelScope.launch {
            if (jsBridgeBeans["showLinkMicInvitationView"] != null) {
                val jsBridgeBean = jsBridgeBeans["showLinkMicInvitationView"]
                jsBridgeBean?.result = c
                linkActionFlow.emit(LinkAction.ShowLinkMicInvitationViewCallback(jsBridgeBean!!))
            }
        }
    }

    /**
     * Requires a current event; the encoder takes the width, height and fps from the event's
     * fpsInfo and also gets the event's mode.
     */
    private fun configureVideoEncoder() {
        curLinkEvent?.let {
            rtcBizListener?.startRender(it.fpsInfo.getWidth(), it.fpsInfo.getHeight(), it.fpsInfo.getFps(), it.mode)
        }
    }

    private fun stopPreview() {
        rtcBizListener?.stopPreview()
    }

    internal fun stopRender() {
        LogManagerLite.getInstance().log(TAG, "---multilink---stopRender ")
        VideoRenderEngine.stopLinkRender(null, 0, 0, 15)
    }

    /**
     * The publishing check comes after the teardown, and none of those calls changes
     * curLinkEvent's state here, so requestLinkEnd is sent exactly when the event was in
     * LINK_PUBLISHING.
     */
    fun stopAllLink(){
        stopLinkPublish()
        stopRender()
        resetRtcState()
        if (isLinkPublishing()) {
            requestLinkEnd()
        }
    }

}
