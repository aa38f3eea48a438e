/*
 * Turns calls from the live room into LiveGradualEvent values on one hot shared flow, which
 * collectors read through eventSharedFlow. Each public method wraps its arguments in one event
 * type and emits it without suspending, so it can be called from plain non-coroutine code. Nothing
 * is replayed: a collector sees only events sent after it subscribes. With no subscribers, tryEmit
 * stores nothing, so events sent while nobody collects are lost.
 */
package com.bralefen.detail.watch.live.biz.gradual

import com.bralefen.bean.chat.BaseChatText
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomPermission
import com.bralefen.detail.watch.live.biz.gradual.event.AddH5DanMuEvent
import com.bralefen.detail.watch.live.biz.gradual.event.LiveGradualClubAuchorStatusEvent
import com.bralefen.detail.watch.live.biz.gradual.event.LiveGradualConfigEvent
import com.bralefen.detail.watch.live.biz.gradual.event.LiveGradualEvent
import com.bralefen.detail.watch.live.biz.gradual.event.LiveGradualExitLargeSubtitleEvent
import com.bralefen.detail.watch.live.biz.gradual.event.LiveGradualLargeSubtitleEvent
import com.bralefen.detail.watch.live.biz.gradual.event.LiveGradualLinkConnectSuccessEvent
import com.bralefen.detail.watch.live.biz.gradual.event.LiveGradualMicDownEvent
import com.bralefen.detail.watch.live.biz.gradual.event.LiveGradualNetworkQualityEvent
import com.bralefen.detail.watch.live.biz.gradual.event.LiveGradualOnProomBeanEvent
import com.bralefen.detail.watch.live.biz.gradual.event.LiveGradualUpdateMaixuRedDotEvent
import com.bralefen.detail.watch.live.biz.gradual.event.LiveGradualUpdateMuteStateEvent
import com.bralefen.detail.watch.live.biz.gradual.event.LiveGradualUpdatePermissionEvent
import com.bralefen.detail.watch.live.biz.gradual.event.SetGradualBottomMargin
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import org.json.JSONObject

class GradualManager {
    // 事件流
    private val eventFlow =
        MutableSharedFlow<LiveGradualEvent>(
            replay = 0,
            extraBufferCapacity = 1000,
            onBufferOverflow = BufferOverflow.DROP_OLDEST
        )
    /**
     * Exposed as a read-only SharedFlow so only this class can emit.
     */
    val eventSharedFlow: SharedFlow<LiveGradualEvent>
        get() = eventFlow

    private fun emit(event: LiveGradualEvent){
        // The result is ignored; with DROP_OLDEST overflow, tryEmit always reports success.
        eventFlow.tryEmit(event)
    }

    // 添加H5弹幕
    fun addH5DanMu(chatText: BaseChatText?) {
        emit(AddH5DanMuEvent(chatText))
    }

    // 退出大字幕
    fun exitLargeSubtitle() {
        emit(LiveGradualExitLargeSubtitleEvent)
    }

    // 更新配置
    fun updateConfig(config: String, params: JSONObject?) {
        emit(LiveGradualConfigEvent(config, params))
    }

    // 连接成功
    fun notifyLinkConnectSuccess() {
        emit(LiveGradualLinkConnectSuccessEvent)
    }

    // 下麦
    fun notifyMicDown() {
        emit(LiveGradualMicDownEvent)
    }

    fun updateProomBean(pRoomPermission: PRoomPermission?) {
        // This path always sends false as the event's second argument.
        emit(LiveGradualOnProomBeanEvent(pRoomPermission, false))
    }

    fun setBottomMargin(
        method: String?,
        callback: String?,
        bottom: Int
    ) {
        // method and callback are passed through unchanged and may be null.
        emit(SetGradualBottomMargin(method, callback, bottom))
    }

    fun showLargeSubtitle()  {
        emit(LiveGradualLargeSubtitleEvent)
    }

    fun updateClubAuchorStatus(isAnchor: Boolean) {
        emit(LiveGradualClubAuchorStatusEvent(isAnchor))
    }

    fun updateMuteState(isMicOpen: Boolean) {
        emit(LiveGradualUpdateMuteStateEvent(isMicOpen))
    }

    fun updateNetworkQuality(txQuality: Int) {
        // The quality value is forwarded as-is, with no range check here.
        emit(LiveGradualNetworkQualityEvent(txQuality))
    }

    fun updateMaixuRedDot(xcsqTotal : Int) {
        // The count is forwarded unchanged; zero or negative values are not filtered.
        emit(LiveGradualUpdateMaixuRedDotEvent(xcsqTotal))
    }

    fun updatePermission(pRoomPermission: PRoomPermission) {
        emit(LiveGradualUpdatePermissionEvent(pRoomPermission))
    }


}
