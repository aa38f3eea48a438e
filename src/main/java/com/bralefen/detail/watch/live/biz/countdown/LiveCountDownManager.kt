/*
 * Starts live-room countdowns from countdown chat events and uses only the first timer of each
 * chat. The timer is recorded in the shared CountdownManager timer map, the listener is told it
 * started, and a delayed handler message carrying its id is scheduled for its duration.
 * removeCountDown later clears the timer named by such a message.
 */
package com.bralefen.detail.watch.live.biz.countdown

import android.os.Message
import android.os.SystemClock
import android.text.TextUtils
import com.bralefen.base.WeakHandler
import com.bralefen.bean.chat.ChatCountDownChat
import com.bralefen.countdown.CountdownManager
import com.bralefen.eventbusbean.ChatCountDownChat370

class LiveCountDownManager(private val mHandler: WeakHandler, private val listener: Listener) {

    companion object {
        private const val MESSAGE_COUNT_DOWN_TIMES = 6789
    }

    interface Listener {
        fun onCountDownStart(countDownId: String?, total: Long)
    }


    fun handleCountDownChat(chat: ChatCountDownChat370?) {
        val chatinfo: ChatCountDownChat? = chat?.customChat
        if (chatinfo?.timerList != null) {
            if (chatinfo.timerList.size > 0) {
                startCountDown(chatinfo)
            }
        }
    }

    private fun startCountDown(chatinfo: ChatCountDownChat) {
        val timerList = chatinfo.timerList
        if (timerList.size > 0) {
            val chatTimerBeen = timerList[0]
            // A timer starts only with a positive duration, a non-empty id and no map entry for
            // that id, so a repeated chat for a running timer is ignored.
            if (chatTimerBeen.countdowntime > 0 && !TextUtils.isEmpty(chatTimerBeen.id)
                    && CountdownManager.getInstance().getTimerMap()[chatTimerBeen.id] == null) {
                listener.onCountDownStart(chatTimerBeen.id, chatTimerBeen.totalTime)
                // The start time comes from elapsedRealtime, which wall-clock changes do not
                // affect.
                chatTimerBeen.onceStartTime = SystemClock.elapsedRealtime()
                CountdownManager.getInstance().getTimerMap()[chatTimerBeen.id] = chatTimerBeen
                // the delayed message carries the timer id and is handed back to removeCountDown
                val handleMsg = mHandler.obtainMessage(MESSAGE_COUNT_DOWN_TIMES, chatTimerBeen.id)
                mHandler.sendMessageDelayed(handleMsg, chatTimerBeen.countdowntime)
            }
        }
    }


    fun removeCountDown(message: Message?) {
        message?.obj?.let {
            val name = it.toString()
            CountdownManager.getInstance().removeTimer(name)
            CountdownManager.getInstance().getTimerMap().remove(it)
        }
    }
}
