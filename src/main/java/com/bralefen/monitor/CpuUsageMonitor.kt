/*
 * Measures the app process CPU use in a background coroutine and reports the highest value seen.
 * start cancels any earlier run through stop, waits intervalLong, then loops: two samples one
 * second apart, then reportCpu, then a wait of intervalShort. calcUsage keeps lastUptime and
 * lastCpuTime between samples, and cpuInfo keeps the running maximum until reportCpu sends and
 * clears it.
 */
package com.bralefen.monitor

import android.os.Process
import android.os.SystemClock
import com.bralefen.apmlibrary.ReportManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.math.roundToInt

object CpuUsageMonitor {
    private var job: Job? = null
    private var cpuInfo: CpuInfo? = null
    private var running = false
    private var lastCpuTime = 0L
    private var lastUptime = 0L
    /**
     * 1 * 60 * 5 * 1000 is 300000 ms, five minutes; intervalShort works out to 60000 ms, one
     * minute.
     */
    private var intervalLong: Long = 1 * 60L * 5 * 1000/*第一次上报间隔*/
    private var intervalShort: Long = 1 * 60L * 1 * 1000/*后续上报间隔*/

    @JvmStatic
    fun start(monitor: SupportMonitor?) {
        if (!MonitorEnv.isEnabled()) return
        stop()
        job = CoroutineScope(EmptyCoroutineContext).launch {
            delay(intervalLong)//进入到观看页5分钟后开始上报
            running = true
            while (running) {
                repeat(2) {//采集两次,共2秒
                    val isLink = monitor?.isLink() ?: false
                    // With no feed, the rest of this sample is skipped, including calcUsage and
                    // the one-second delay.
                    val feed = monitor?.liveFeed() ?: return@repeat
                    val startTime = SystemClock.elapsedRealtime()//ms
                    val startCpuTimeMs = Process.getElapsedCpuTime()//ms
                    // The baseline is zeroed before each cycle, so the first sample only records
                    // it and returns 0; only the second sample can give a value.
                    val usage = calcUsage(startTime, startCpuTimeMs)//app进程的cpu占用

                    if (usage > 0) {
                        // Example: 200.0 on 8 cores gives 25.0, which rounds to 25.
                        val usage2 = usage.div(Runtime.getRuntime().availableProcessors())//单核处理器的cpu占用
                        val cpu: Int = usage2.roundToInt()
                        cpuInfo?.let {
                            it.cpu = cpu.coerceAtLeast(it.cpu)//取最大值
                        } ?: let {
                            cpuInfo = CpuInfo(cpu, isLink, feed.relateid, feed.publicroom, feed.authorId)
                        }
                    }
                    val time = SystemClock.elapsedRealtime() - startTime
                    // If the sample took longer than a second, the delay is zero or negative and
                    // returns at once.
                    delay(1000 - time)
                }
                lastCpuTime = 0//重置cpu时间
                lastUptime = 0//重置开机到现在的时间
                reportCpu()
                delay(intervalShort)
            }
        }
    }

    /**
     * 计算占用
     */
    private fun calcUsage(uptime: Long, cpuTime: Long): Double {
        // This is CPU milliseconds over wall milliseconds; 800 ms of CPU in 1000 ms gives 80.0.
        val usage = if (lastUptime > 0)//若上一次的时间为0则跳过第一次
            (cpuTime - lastCpuTime).toDouble() / (uptime - lastUptime) * 100.0
        else 0.0
        lastUptime = uptime
        lastCpuTime = cpuTime
        return usage
    }

    @JvmStatic
    fun stop() {
        running = false
        job?.cancel()
        job = null
        cpuInfo = null
        lastCpuTime = 0
        lastUptime = 0
    }

    /**
     * 上报cpu占用情况
     */
    @JvmStatic
    fun reportCpu() {
        if (!MonitorEnv.isEnabled()) return
        cpuInfo?.let {
            val values = mutableMapOf<String, Double>(
                "app" to it.cpu.toDouble()
            )
            val params = it.toParams()
            params["appUsage"] = "${it.cpu}"
            ReportManager.report("watch_cpuusage", params, values)
        }
        // Clearing lets the next cycle start a new maximum and pick up the current link and feed
        // values.
        cpuInfo = null
    }
}
