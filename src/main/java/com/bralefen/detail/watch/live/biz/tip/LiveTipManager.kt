/*
 * Shows or hides the "more" bubble through the shared WatchRoomPopupManager, which holds all popup
 * state; this class keeps none of its own. updateTip is the entry point. The show path checks that
 * the activity is alive and that tips aren't blocked, handles one type specially during a PK, and
 * skips a same-type duplicate. It then checks the per-type quota, dismisses a different more-tip
 * and installs a new WatchMorePopupTips whose click goes back to the listener.
 */
package com.bralefen.detail.watch.live.biz.tip

import android.app.Activity
import android.view.View
import androidx.compose.runtime.internal.StabilityInferred
import com.bralefen.XpackConfig
import com.bralefen.detail.poptips.WatchMorePopupTips
import com.bralefen.detail.poptips.WatchRoomPopupManager
import com.bralefen.detail.refactor.livefeature.LiveBaseHook
import com.bralefen.main.message.chatlist.MessagePopupManager

/**
 * 直播间"更多"提示气泡的管理器
 *
 * 管理"更多"提示气泡的展示与隐藏
 */
@StabilityInferred(parameters = 0)
class LiveTipManager(
    private val listener: LiveTipListener,
    private val watchRoomPopupManager: WatchRoomPopupManager
) {

    /**
     * isPkActive defaults to false, so implementers that don't override it never reach the PK
     * branch.
     */
    interface LiveTipListener {
        /** 获取 Activity */
        fun getActivity(): Activity?
        /** 更多气泡回调 */
        fun onMoreTipClick()
        /** 是否需要阻止提示 */
        fun isTipBlocked(): Boolean

        /** A PK runs in the room (the "more" tip waits then). */
        fun isPkActive(): Boolean = false
    }

    private fun hostActivity(): Activity? = listener.getActivity()

    /** 满足条件时查询当前气泡状态 */
    private fun showTipIfAllowed() {
        val activity = hostActivity() ?: return
        if (activity.isFinishing || activity.isDestroyed || listener.isTipBlocked()) return
        // Continues if either the Xpack config is enabled or the message popup manager allows
        // popups.
        if (!XpackConfig.isEnabled() && !MessagePopupManager.canShowPopup()) return
        watchRoomPopupManager.isCurrentTipActive()
    }

    /**
     * 展示具体的“更多”区域提示
     *
     * @param targetView 关联的锚点 View
     * @param delay 延迟时间
     * @param type 提示类型
     * @param isPRoom 是否 PRoom 房间
     */
    private fun showMoreTip(targetView: View?, delay: Int, type: Int, isPRoom: Boolean) {
        val activity = hostActivity() ?: return
        if (activity.isFinishing || activity.isDestroyed || listener.isTipBlocked()) return

        // 该类型在 LiveBaseHook 条件满足时不展示气泡
        if (type == 200101 && listener.isPkActive()) {
            showTipIfAllowed()
            return
        }

        if (targetView == null) return

        // 避免重复显示相同类型的气泡
        if (watchRoomPopupManager.isCurrentTipActive() && watchRoomPopupManager.getCurrentTips() is WatchMorePopupTips) {
            if ((watchRoomPopupManager.getCurrentTips() as WatchMorePopupTips).getType() == type) {
                return
            }
        }

        // 检查是否允许展示
        val key = WatchRoomPopupManager.getMoreTypeKeyPrefix() + type
        // The key is the prefix string with the type number appended, so each type has its own
        // quota.
        if (!watchRoomPopupManager.canShowTip(key, true, 1)) {
            return
        }

        // 如果当前正显示气泡且类型不同，则立即关闭当前的
        if (watchRoomPopupManager.isCurrentTipActive() && watchRoomPopupManager.getCurrentTips() is WatchMorePopupTips) {
            // Only a more-tip of a different type is closed here; other popup kinds stay.
            watchRoomPopupManager.dismissCurrent()
        }

        // 该类型不展示气泡
        if (type == 200100) return

        watchRoomPopupManager.replaceMoreTips(
            WatchMorePopupTips(targetView, type, isPRoom) {
                listener.onMoreTipClick()
            }
        )
    }

    /** 隐藏当前的更多气泡 */
    fun hideMoreTip() {
        val activity = hostActivity() ?: return
        if (activity.isFinishing || activity.isDestroyed) return

        // Only an active more-tip is reset; other popups are left alone, unlike dismissAll, which
        // closes whatever is current.
        if (watchRoomPopupManager.getCurrentTips() is WatchMorePopupTips && watchRoomPopupManager.isCurrentTipActive()) {
            watchRoomPopupManager.resetCurrent()
        }
    }

    /** 关闭当前气泡 */
    fun dismissAll() {
        val activity = hostActivity() ?: return
        // Unlike the other methods, this checks only isFinishing, not isDestroyed.
        if (activity.isFinishing) return
        watchRoomPopupManager.dismissCurrent()
    }

    /**
     * 统一更新“更多”气泡状态
     *
     * @param targetView 锚点视图
     * @param type 气泡类型
     * @param isShow 是否展示
     * @param isPRoom 是否 PRoom 房间
     */
    fun updateTip(targetView: View?, type: Int, isShow: Boolean, isPRoom: Boolean) {
        if (isShow) {
            // Every show request passes a delay of 1000.
            showMoreTip(targetView, 1000, type, isPRoom)
        } else {
            hideMoreTip()
        }
    }

    /** 任务支持状态变更处理 */
    fun onTaskSupportChanged(supportTask: Boolean) {
        // True does nothing; only losing task support hides the bubble.
        if (!supportTask) {
            hideMoreTip()
        }
    }
}
