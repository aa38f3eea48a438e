/*
 * Receives "notifyLiveLayout" calls from the RN bridge and parses the JSON args into
 * LiveLayoutLiveInfo. It emits each parsed value on a shared flow that collectors read through
 * liveInfoFlow, then writes a summary log line. Identical summaries within 30 seconds are not
 * logged again. Other method names are ignored, and the promise is never settled.
 */
package com.bralefen.base.rn.calculator

import android.os.SystemClock

import com.engine.logfile.logMessage
import com.engine.utils.JSONUtils
import com.facebook.react.bridge.Promise
import com.bralefen.base.rn.ICalculatorMethod
import com.bralefen.bean.livelayoutrn.LiveLayoutLiveInfo

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * 【text】(业务说明：RN 通知直播布局数据)
 */
object RNNotifyLiveLayout : ICalculatorMethod {

    /**
     * With replay 0, a collector that starts late misses earlier layouts; with no collectors,
     * tryEmit drops the value, and with slow collectors only one value can wait in the buffer.
     */
    private val liveInfoMutableFlow = MutableSharedFlow<LiveLayoutLiveInfo>(
        replay = 0,
        extraBufferCapacity = 1
    )

    val liveInfoFlow: SharedFlow<LiveLayoutLiveInfo> = liveInfoMutableFlow.asSharedFlow()

    /**
     * 【text】(业务说明：日志去重用的上一次输出 key)
     */
    private var lastLogKey: String? = null

    /**
     * 【text】(业务说明：日志去重用的上一次输出 elapsedRealtime 时间戳)
     */
    private var lastLogTime: Long = 0

    /**
     * Synchronized so that comparing and updating lastLogKey and lastLogTime happen as one step.
     */
    @Synchronized
    private fun logNotifyLayout(liveInfo: LiveLayoutLiveInfo) {
        val compositeCount = liveInfo.compositeInfo?.size ?: 0
        val liveCount = liveInfo.liveInfo.size
        val bgType = liveInfo.layoutBg?.type
        // For example, uuid "a", relateId "r", 2 composites, 3 live entries and a null bg type
        // give "a|r|2|3|null".
        val key = "${liveInfo.uuid}|${liveInfo.relateId}|$compositeCount|$liveCount|$bgType"
        val now = SystemClock.elapsedRealtime()
        // For example, if the same key was logged at 10_000 ms, a repeat at 25_000 is skipped and
        // one at 41_000 is logged; elapsedRealtime is monotonic, so changes to the wall clock have
        // no effect.
        if (key == lastLogKey && now - lastLogTime < 30_000L) return
        lastLogKey = key
        lastLogTime = now
        logMessage(
            "RNNotifyLiveLayout",
            "PK12Trace rnNotifyLayout uuid:${liveInfo.uuid},relateId:${liveInfo.relateId}," +
                    "compositeCount:$compositeCount,liveInfoCount:$liveCount,bgType:${bgType ?: "null"}"
        )
    }

    override fun callMethod(
        methodName: String,
        args: String?,
        promise: Promise?
    ) {
        if (methodName == "notifyLiveLayout") {
            try {
                val data = JSONUtils.fromJson(LiveLayoutLiveInfo::class.java, args)
                if (data != null) {
                    // The emit happens before logging, and the boolean result of tryEmit is
                    // ignored.
                    liveInfoMutableFlow.tryEmit(data)
                    logNotifyLayout(data)
                }
            } catch (e: Exception) {
                // The exception itself is not logged.
                logMessage("RNNotifyLiveLayout", "callMethod notifyLiveLayout error")
            }
        }
    }
}
