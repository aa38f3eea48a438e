/*
 * Applies each party room (PRoomBean) update, taken from a StateFlow, to several modules in a
 * fixed order: the multi-room link, the gift classification cache, the link view model (link mode,
 * low latency, audio profile), the shared ProomStateGetter business state and the LiveFeed fields.
 * Collection is tied to the owner's lifecycle through repeatOnResumed with
 * Lifecycle.State.CREATED. A StateFlow delivers its current value to each new collector, so every
 * restart re-applies the latest bean. The listener is notified once all shared state for a valid
 * bean has been written.
 */
package com.bralefen.detail.watch.live.biz.sync

import android.text.TextUtils
import androidx.compose.runtime.internal.StabilityInferred
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.engine.logfile.LogManager
import com.bralefen.bean.feed.LiveFeed
import com.bralefen.bean.feed.PRoomBean
import com.bralefen.detail.gift.GiftManagerCache
import com.bralefen.detail.watch.live.biz.proom.LiveProomLinkViewModel
import com.bralefen.detail.watch.live.biz.proom.saveLastPartyRoomName
import com.bralefen.lifecycle.repeatOnResumed
import com.bralefen.proom.ProomStateGetter
import com.bralefen.user.UserUtilsLite
import kotlinx.coroutines.flow.StateFlow

/**
 * 多人直播 / 语音房 (PRoom) 信息同步管理器
 *
 * 收到 p_room 信息后，统一更新以下数据：
 *
 * 【同玩】：通知更新多房间关联 ID
 * 【礼物管理】：通知 GiftManagerCache 更新礼物分类
 * 【语音房】：通知 LiveProomLinkViewModel 切换连麦方式与低延时
 * 【音频配置】：配置音频参数
 * 【业务】：同步业务信息，业务变化时通知
 */
@StabilityInferred(parameters = 0)
class ProomMultiSyncManager(
    private val listener: Listener,
    private val proomLinkGroup: LiveProomLinkViewModel?
) {
    /** 当前生效的房间 Bean 缓存 */
    var currentRoom: PRoomBean? = null

    /**
     * 启动 p_room 信息的 Flow 收集与更新逻辑
     *
     * @param owner           生命周期持有者
     * @param proomInfoFlow   PRoom 信息流
     * @param liveFeed        直播间数据，用于同步业务信息
     */
    fun startProomSync(
        owner: LifecycleOwner,
        proomInfoFlow: StateFlow<PRoomBean?>?,
        liveFeed: LiveFeed
    ) {
        // A null flow means nothing is collected and currentRoom stays null.
        proomInfoFlow ?: return
        owner.repeatOnResumed(Lifecycle.State.CREATED) {
            proomInfoFlow.collect { proom ->
                handleRoomBean(proom, liveFeed)
            }
        }
    }

    /**
     * 收到房间配置更新时，统一分发各模块
     */
    private fun handleRoomBean(proomBean: PRoomBean?, liveFeed: LiveFeed) {
        // Null or invalid beans are dropped, so currentRoom and ProomStateGetter keep the previous
        // room's values.
        if (proomBean == null || !proomBean.isValid()) return

        // ── 同玩 ─────────────────────────────────────────────────────
        listener.updateMultiRoomLink(proomBean.multi_room_link_id, false)

        // ── 礼物管理 ─────────────────────────────────────────────────
        GiftManagerCache.getInstance().setGiftClassification(listener.getRoomId(), proomBean.gift_classification)
        LogManager.getInstance().log(
            GiftManagerCache.TAG,
            "Received p_room sync:${proomBean.gift_classification},multi_room_link_id = ${proomBean.multi_room_link_id}"
        )

        // ── 语音房 ───────────────────────────────────────────────────
        val enableLinkProom = TextUtils.equals(proomBean.rtc_provider, "z")
        // Guests (not logged in) always get low latency off, whatever the bean says.
        var isLowLatencyEnable = proomBean.isLowLatency()
        val isLoggedIn = UserUtilsLite.isLogin()
        if (!isLoggedIn) {
            LogManager.getInstance().log("ktv_tag", "multiSyncData: P_ROOM,1,lowLatency = $isLowLatencyEnable,游客模式关闭低延时")
            isLowLatencyEnable = false
        }
        // With no view model, link mode, low latency and audio profile are skipped, but the
        // business sync below still runs.
        proomLinkGroup?.apply {
            setInLinkRoom(enableLinkProom)
            switchLowLatency(isLowLatencyEnable)
        }

        // ── 音频配置 ─────────────────────────────────────────────────
        if (proomBean.isValidAudioProfile()) {
            // An invalid audio profile leaves the previously set profile in place.
            proomLinkGroup?.setVideoProfile(proomBean.audio_profile, proomBean.audio_scenario)
        }

        // ── 业务信息 ─────────────────────────────────────────────────
        currentRoom = proomBean
        ProomStateGetter.setRoomName(proomBean.room_name)
        ProomStateGetter.setRoomNameTitle(proomBean.room_name_title)
        // This must run before setRoomBusiness below, or the stored and new values would always
        // match. Example: stored "a", new "b", switchable: onBusinessChanged fires once and "b" is
        // stored, so a repeat of the same bean fires nothing. TextUtils.equals treats two nulls as
        // equal.
        if (!TextUtils.equals(proomBean.room_business, ProomStateGetter.getRoomBusiness()) &&
            listener.isBusinessSwitchable()
        ) {
            listener.onBusinessChanged()
        }
        ProomStateGetter.setRoomBusiness(proomBean.room_business)
        ProomStateGetter.setBusinessLevels(
            proomBean.business_level_1,
            proomBean.business_level_2,
            proomBean.business_level_3
        )
        // Mirrors the business fields into the feed so code holding the LiveFeed sees the same
        // values as ProomStateGetter.
        liveFeed.room_business   = proomBean.room_business
        liveFeed.business_level_1 = proomBean.business_level_1
        liveFeed.business_level_2 = proomBean.business_level_2
        liveFeed.business_level_3 = proomBean.business_level_3

        // ── 通知信息已更新 ───────────────────────────────────────────
        listener.onProomInfoUpdated()

        // currentRoom was just set to proomBean, so this saves the new room's prname.
        saveLastPartyRoomName(currentRoom?.prname)

        // Every valid update hides the link.
        listener.setLinkVisible(false)
    }

    // ─────────────────────────────────────────────────────────────
    // 接口回调
    // ─────────────────────────────────────────────────────────────
    interface Listener {
        /** 同玩关联 ID 处理 */
        fun updateMultiRoomLink(id: String?, removeRelate: Boolean)

        /** 获取房间 ID */
        fun getRoomId(): Int

        /** p_room 信息更新完毕 */
        fun onProomInfoUpdated()

        /** 业务变化时是否需要通知 */
        fun isBusinessSwitchable(): Boolean

        /** 房间业务类型已改变 */
        fun onBusinessChanged()
        fun setLinkVisible(showLink: Boolean)
    }
}
