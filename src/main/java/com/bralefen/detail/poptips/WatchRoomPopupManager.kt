/*
 * Shows queued tips one at a time on the main thread. Adding a tip calls scheduleNext, which posts
 * message 1001 only when no tip is active, no cooldown is running and the queue is non-empty. 1001
 * polls a tip and shows it if both the tip and the listener allow, then 1002 dismisses it after 5
 * seconds and 1003 ends a further 5-second cooldown and schedules again. A skipped tip goes
 * straight to 1003, so the queue keeps draining. checkCanShow compares the counters written by
 * PopupTips.addTipCount with a limit.
 */
package com.bralefen.detail.poptips

import android.os.Looper
import android.os.Message
import com.bralefen.base.WeakHandler
import com.bralefen.comm.im.util.TimeUtil
import com.bralefen.env.AppEnvLite
import com.bralefen.manager.PreferenceManagerLite
import com.bralefen.user.UserUtilsLite
import java.util.ArrayList
import java.util.LinkedList

class WatchRoomPopupManager(private val listener: WatchRoomPopupListener) : WeakHandler.IHandler {

    companion object {
        private val playHuajiaotaiKey = "pref_tip_play_huajiaotai"
        /**
         * The version name is part of the key, so comment-tip counts restart with each app
         * version.
         */
        private val playCommentKey = "pref_tip_play_comment_${AppEnvLite.getVersionName()}"
        private val playShareKey = "pref_tip_play_share_${AppEnvLite.getVersionName()}"
        private val moreTypeKeyPrefix = "pref_tip_more_type_"
        private val hotwordsKeyPrefix = "pref_tip_hotwords_"
        private val activityFlagKeyPrefix = "pref_tip_activity_flag_"

        fun getMoreTypeKeyPrefix() = moreTypeKeyPrefix
        fun getHotWordsKeyPrefix() = hotwordsKeyPrefix
        fun getActivityFlagKeyPrefix() = activityFlagKeyPrefix
        /** Key under which the comment tip's shows are counted (per app version). */
        fun commentTipsParam() = playCommentKey
    }
    private var currentTips: PopupTips? = null
    /**
     * Guarded by synchronizing on the list itself in add, poll and replace.
     */
    private var queue = LinkedList<PopupTips>()
    /**
     * Bound to the main looper, so handleMessage and every show and dismiss run on the UI thread.
     */
    private val handler = WeakHandler(this, Looper.getMainLooper())
    /**
     * True during the 5-second gap after an auto-dismiss, which blocks scheduleNext.
     */
    private var waiting: Boolean = false
    private fun pollTip(): PopupTips? {
        synchronized(queue) {
            if (queue.isEmpty()) return null
            return queue.pop()
        }
    }

    private fun scheduleNext() {
        if ((currentTips == null || currentTips?.active == false) && !waiting && !queue.isEmpty()) {
            handler.sendEmptyMessage(1001)
        }
    }

    /**
     * Drops every queued more tip, puts the new one first and keeps the rest in order: for
     * example, [A, M1, B] becomes [M2, A, B].
     */
    fun replaceMoreTips(tips: WatchMorePopupTips) {
        synchronized(queue) {
            val originalTips = ArrayList<PopupTips>()
            queue.onEach {
                if (it !is WatchMorePopupTips) {
                    originalTips.add(it)
                }
            }
            queue.clear()
            queue.add(tips)
            if (originalTips.isNotEmpty()) {
                queue.addAll(originalTips)
            }
        }
        scheduleNext()
    }

    fun addTipFirst(tips: PopupTips) {
        synchronized(queue) {
            queue.add(0, tips)
        }
        scheduleNext()
    }

    fun addTip(tips: PopupTips) {
        synchronized(queue) {
            queue.add(tips)
        }
        scheduleNext()
    }

    /**
     * Ends any cooldown without scheduling, and already-posted 1002 or 1003 messages still arrive
     * later.
     */
    fun dismissCurrent() {
        currentTips?.dismiss()
        waiting = false
    }

    fun resetCurrent() {
        dismissCurrent()
        // Posting 1003 makes the next queued tip eligible right away instead of after the
        // cooldown.
        handler.sendEmptyMessage(1003)
    }

    override fun handleMessage(msg: Message?) {
        when (msg?.what) {
            1001 -> {
                val tip = pollTip()
                // currentTips is replaced even by null or by a tip that is then skipped, which
                // leaves its active flag false.
                currentTips = tip
                if (tip?.canShow() == true && (listener.canShowPopup())) {
                    currentTips?.show()
                    "show currentTips $currentTips"
                    handler.sendEmptyMessageDelayed(1002, 5 * 1000L) // 发送dismiss
                } else {
                    handler.sendEmptyMessage(1003)
                }
            }
            1002 -> {
                currentTips?.dismiss()
                // Starts the cooldown, so 10 seconds pass between the starts of consecutive shown
                // tips.
                waiting = true
                // 延迟一段时间再重置标识
                handler.sendEmptyMessageDelayed(1003, 5 * 1000L)
            }
            1003 -> {
                waiting = false
                scheduleNext();
            }
        }
    }

    fun getCurrentTips() = currentTips

    fun isCurrentTipActive() = currentTips?.active == true

    /**
     * Always applies the count limit.
     */
    fun canShowTip(
        key: String,
        everyDayLimit: Boolean?,
        maxCount: Int
    ) = checkCanShow(key, everyDayLimit, maxCount, true)

    fun checkCanShow(
        key: String,
        everyDayLimit: Boolean?,
        maxCount: Int,
        countLimit: Boolean
    ): Boolean {
        // With countLimit false, the stored counter is ignored.
        if (!countLimit) {
            "showPopupTips key:$key  countLimit:$countLimit"
            return true
        }
        val key2 = if (everyDayLimit == true) UserUtilsLite.getUserId() + key + TimeUtil.getTodayDate() else UserUtilsLite.getUserId() + key
        val localCount = PreferenceManagerLite.getIntPref(key2, 0)
        // For example, maxCount 3 with 3 recorded showings gives false, and a daily key reads 0
        // again on a new date.
        val needShow = localCount < maxCount
        "showPopupTips key:$key2  localCount:$localCount  maxCount:$maxCount  needShow:$needShow"
        return needShow
    }

    fun clearAll() {
        dismissCurrent()
        queue.clear()
        // Removing pending messages cancels any dismiss timer or cooldown end, and dismissCurrent
        // has already reset waiting.
        handler.removeCallbacksAndMessages(null)
    }
}
