/*
 * Estimates frame rate for ten seconds after start by counting Choreographer callbacks in each
 * second. frameCallback adds to frameCount under the object lock, and the coroutine reads and
 * zeroes it once a second and puts that second into one of five rate bands. After ten rounds, the
 * bands are reported only if all ten seconds had frames. stop cancels the coroutine and resets the
 * band counts, and running false stops the callback from posting itself again.
 */
package com.bralefen.monitor

import android.view.Choreographer
import com.bralefen.apmlibrary.ReportManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.coroutines.EmptyCoroutineContext

object FrameMonitor {
    private var job: Job? = null//执行的job
    private var frameCount = 0//一秒内的帧数
    private var running = false
    private var totalCount = 0//总数
    private var bestCount = 0//帧率 最佳数量
    private var normalCount = 0//帧率 正常状态数量
    private var middleCount = 0//帧率 中等状态数量
    private var badCount = 0//帧率 降帧状态数量
    private var frozenCount = 0//帧率 卡帧状态数量
    /**
     * It posts itself again on every frame, so the count tracks frames drawn; after running turns
     * false it stops after the current frame.
     */
    private val frameCallback = object : Choreographer.FrameCallback {
        override fun doFrame(frameTimeNanos: Long) {
            synchronized(this@FrameMonitor) { frameCount++ }
            if (running) {
                Choreographer.getInstance().postFrameCallback(this)
            }
        }
    }

    @JvmStatic
    fun stop() {
        job?.cancel()
        job = null
        running = false
        totalCount = 0
        bestCount = 0
        normalCount = 0
        middleCount = 0
        badCount = 0
        frozenCount = 0
    }

    /**
     * 五种数量上报
     * @param params 需要上报的字段
     */
    private fun report(
        best: Int,
        normal: Int,
        middle: Int,
        bad: Int,
        frozen: Int,
        params: MutableMap<String, String>
    ) {
        if (!MonitorEnv.isEnabled()) return
        val map = mapOf<String, Double>(
            "best" to best.toDouble(),
            "normal" to normal.toDouble(),
            "middle" to middle.toDouble(),
            "bad" to bad.toDouble(),
            "frozen" to frozen.toDouble()
        )
        params.run {
            put("bestCount", "$best")
            put("normalCount", "$normal")
            put("middleCount", "$middle")
            put("badCount", "$bad")
            put("frozenCount", "$frozen")
        }
        ReportManager.report("watch_frame_enter", params, map)
    }

    @JvmStatic
    fun start(monitor: SupportMonitor?) {
        if (!MonitorEnv.isEnabled()) return
        stop()
        running = true
        // Removing first keeps only one copy of the callback registered, so a repeated start does
        // not count each frame twice.
        Choreographer.getInstance().removeFrameCallback(frameCallback)
        Choreographer.getInstance().postFrameCallback(frameCallback)
        job = CoroutineScope(EmptyCoroutineContext).launch {
            synchronized(this@FrameMonitor) { frameCount = 0 }//清零
            var i = 0
            while (i < 10) {//只需要在进入后的10秒内估计帧率即可
                delay(1000)//一秒一轮
                // The read and the reset happen under one lock, so no frame from the callback is
                // lost between them.
                var count = synchronized(this@FrameMonitor) { frameCount.also { frameCount = 0 } }
                if (count > 60) count = 60//防越界
                if (count > 0) {//要有数据才认为是有效的
                    // The ranges share their end values and the first match wins: 50 is best, 30
                    // is normal, 24 is middle and 8 is bad.
                    totalCount++
                    when (count) {
                        in 50..60 -> bestCount++//最佳状态50-60
                        in 30..50 -> normalCount++//正常状态30-50
                        in 24..30 -> middleCount++//中等状态24-30
                        in 8..24 -> badCount++//降帧状态8-24
                        in 0..8 -> frozenCount++//卡帧状态0-8
                    }
                }
                i++
            }
            // A second with no frames is not counted, so a single empty second stops the report.
            if (totalCount == 10) {//最终有十条数据才上报
                monitor?.let { supportMonitor ->
                    supportMonitor.liveFeed()?.let {
                        val params = monitorParams(it, supportMonitor.isLink())
                        report(bestCount, normalCount, middleCount, badCount, frozenCount, params)
                    }
                }
            }
            // This runs stop only while this coroutine is still the current job; after a newer
            // start, calling stop would cancel the new run.
            if (job === coroutineContext[Job]) stop()
        }
    }
}
