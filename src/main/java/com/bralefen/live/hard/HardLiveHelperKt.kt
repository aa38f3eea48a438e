/*
 * Logs ChatFactory's last trace ID, message time and message type every five seconds, with the
 * first log after five seconds, in a loop bound to the activity's lifecycleScope.
 */
package com.bralefen.live.hard

import androidx.lifecycle.lifecycleScope
import com.engine.logfile.logMessage
import com.bralefen.bean.chat.ChatFactory
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 消息收集信息日志打印（每5秒打印一次）
 */
internal fun startMessageLogging(activity: HardLiveActivity) {
    activity.lifecycleScope.launch {
        while (true) {
            delay(5000)
            logMessage("HardLiveActivityMSG", "collectMsgInfo," +
                    "lastTraceId:${ChatFactory.lastTraceId}," +
                    "lastTraceTime:${ChatFactory.lastMsgTime}," +
                    "lastMsgType:${ChatFactory.lastMsgType}")
        }
    }
}
