/*
 * Computes one integer gift type for a live room from several flags and an external gift platform
 * config. Two config sources, a multi-PK event and an H5 platform, are merged, and the multi-PK
 * event wins whenever it yields a config. The merged config feeds both the multi-PK state and the
 * gift type. Callers push state through the setters or by writing to the returned mutable flows.
 * Every derived flow is started eagerly in the given scope, so its value stays current even with
 * no collectors.
 */
package com.bralefen.giftnew

import com.bralefen.base.rn.event.RnMultiPkStateEvent
import com.bralefen.base.rn.event.toExternalGiftPlatformConfig
import com.bralefen.detail.gift.model.list.GiftListBean
import com.bralefen.detail.watch.live.biz.h5.giftplatform.H5GiftPlatform
import com.bralefen.detail.watch.live.biz.h5.giftplatform.toExternalGiftPlatformConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

class LiveGiftStateManager(
    coroutineScope: CoroutineScope,
    isProomState: StateFlow<Boolean>,
    defaultLiveType: Int,
) {
    private val h5GiftPlatform = MutableStateFlow<H5GiftPlatform?>(null)
    private val multiPkEvent = MutableStateFlow<RnMultiPkStateEvent?>(null)
    private val isMultiPk = MutableStateFlow(false)
    private val isPkActive = MutableStateFlow(false)
    private val isLinkMicActive = MutableStateFlow(false)
    private val isVoiceRoom = MutableStateFlow(false)

    /**
     * The H5 config is used only when the event is null or converts to null; the value is null
     * until the first combination runs.
     */
    val activeExternalGiftConfig = combine(
        multiPkEvent.map { it?.toExternalGiftPlatformConfig() },
        h5GiftPlatform.map { it?.toExternalGiftPlatformConfig() }
    ) { rnPkConfig, h5Config ->
        rnPkConfig ?: h5Config
    }.stateIn(coroutineScope, SharingStarted.Eagerly, null)

    /**
     * The distinctUntilChanged means config changes that leave isPk unchanged do not trigger a
     * recombination here.
     */
    val multiPkState = combine(
        isMultiPk,
        activeExternalGiftConfig.map { it?.isPk ?: false }.distinctUntilChanged()
    ) { isMultiPkNative, isMultiPkRn ->
        isMultiPkNative || isMultiPkRn
    }.stateIn(coroutineScope, SharingStarted.Eagerly, false)

    /**
     * The six-source combine hands over an untyped array, so each index cast must match the order
     * of the flows above. Until the first emission the value is defaultLiveType.
     */
    val liveGiftType = combine(
        isPkActive,
        isLinkMicActive,
        isProomState,
        activeExternalGiftConfig,
        multiPkState,
        isVoiceRoom
    ) { params ->
        val isPk = params[0] as Boolean
        val isLinkMicActive = params[1] as Boolean
        val isProomState = params[2] as Boolean
        val activeExternalGiftConfig = params[3] as ExternalGiftPlatformConfig?
        val multiPkState = params[4] as Boolean
        val isVoiceRoom = params[5] as Boolean
        var liveType =
            activeExternalGiftConfig?.platform?:GiftListBean.NO_PLATFORM
        // PK, link mic and proom override the external platform; the rest only apply without one
        if (isPk) {
            liveType = 32
        } else if (isLinkMicActive) {
            liveType = 27
        } else if (isProomState) {
            liveType = 25
        } else if (liveType == GiftListBean.NO_PLATFORM){
            if (multiPkState) {
                liveType = 17
            } else if (isVoiceRoom) {
                liveType = 20
            } else {
                liveType = 1
            }
        }
        liveType
    }.stateIn(coroutineScope, SharingStarted.Eagerly, defaultLiveType)


    fun setH5GiftPlatform(h5GiftPlatform: H5GiftPlatform?) {
        this.h5GiftPlatform.value = h5GiftPlatform
    }

    fun setMultiPk(multiPk: Boolean) {
        this.isMultiPk.value = multiPk
    }

    fun setMultiPkEvent(event: RnMultiPkStateEvent?) {
        this.multiPkEvent.value = event
    }

    /**
     * The flow itself is returned, so callers set its value directly, and each write recomputes
     * liveGiftType.
     */
    fun getIsPkActive(): MutableStateFlow<Boolean> {
        return isPkActive
    }

    fun getIsLinkMicActive(): MutableStateFlow<Boolean> {
        return isLinkMicActive
    }

    fun getIsVoiceRoom(): MutableStateFlow<Boolean> {
        return isVoiceRoom
    }

    fun getIsMultiPk(): MutableStateFlow<Boolean> {
        return isMultiPk
    }
}
