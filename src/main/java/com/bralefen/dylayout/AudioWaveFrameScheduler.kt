/*
 * Drives DyAudioWaveView nodes from Choreographer frames: it forwards spectrum frames to every
 * registered node and, at most about once per 33 ms of frame time, updates each node's visibility
 * with the time in seconds and the reduce-motion setting. The frame callback re-posts itself while
 * any node is active, and frameScheduled stops duplicate posts. Each node is stamped with the
 * epoch at registration, and postRetirement later drops the nodes from that epoch or earlier on
 * the main thread. When none remain, it removes the callback and releases the reduce-motion
 * observer, which is created on the first addNode.
 */
package com.bralefen.dylayout

import android.content.Context
import android.os.SystemClock
import android.view.Choreographer
import com.bralefen.dylayout.virtual.views.DyAudioWaveView
import com.bralefen.rtc.spectrum.SpectrumFrame
import com.bralefen.thread.ThreadUtils
import java.util.LinkedHashMap
import java.util.concurrent.atomic.AtomicLong

internal class AudioWaveFrameScheduler : Choreographer.FrameCallback {
    private val nodeEpochs = LinkedHashMap<DyAudioWaveView, Long>()
    private val epochCounter = AtomicLong()
    private val diagnostics = AudioWaveDiagnostics("scheduler")

    private var reduceMotionObserver: ReduceMotionObserver? = null
    private var roomEnabled = false
    private var frameScheduled = false
    private var lastFrameTime = 0L

    var isRoomEnabled: Boolean
        get() = roomEnabled
        set(value) {
            if (roomEnabled == value) return
            roomEnabled = value
            if (!value) {
                // Turning the room off resets every node before their bindings are refreshed.
                nodeEpochs.keys.toList().forEach { it.reset() }
            }
            refreshNodes()
        }

    override fun doFrame(frameTimeNanos: Long) {
        frameScheduled = false
        // 33_000_000 ns is about 33 ms, so at 60 Hz (16.7 ms frames) roughly every other frame
        // updates; the first frame after a reset always updates.
        if (lastFrameTime == 0L || frameTimeNanos - lastFrameTime >= 33_000_000L) {
            lastFrameTime = frameTimeNanos
            val now = SystemClock.elapsedRealtimeNanos() / 1_000_000_000.0
            diagnostics.logThrottled("tick") {
                "nodes=${nodeEpochs.size} active=${nodeEpochs.keys.count { it.isActive() }} " +
                    "reduceMotion=${reduceMotionObserver?.isReduceMotionEnabled()}"
            }
            // Iterating over a copy lets node callbacks change the map without breaking the loop.
            nodeEpochs.keys.toList().forEach {
                it.updateVisibility(now, reduceMotionObserver?.isReduceMotionEnabled() == true)
            }
        }
        // scheduleFrame posts nothing once no node is active, which ends the loop.
        scheduleFrame()
    }

    fun addNode(node: DyAudioWaveView, context: Context) {
        // Adding a node again overwrites its stamp with the current epoch.
        nodeEpochs[node] = epochCounter.get()
        diagnostics.logIfChanged("nodes", "count=${nodeEpochs.size} roomEnabled=$roomEnabled")
        if (reduceMotionObserver == null) {
            reduceMotionObserver = ReduceMotionObserver(context) { scheduleFrame() }.also { it.start() }
        }
    }

    fun removeNode(node: DyAudioWaveView) {
        nodeEpochs.remove(node)
        if (nodeEpochs.isEmpty()) {
            postRetirement()
        }
    }

    fun postRetirement() {
        // With the counter at 3, nodes stamped 3 are retired later, while nodes added before the
        // task runs get 4 and survive.
        val retiredEpoch = epochCounter.getAndIncrement()
        ThreadUtils.postToMainThread { retireNodes(retiredEpoch) }
    }

    fun deliverFrame(frame: SpectrumFrame) {
        diagnostics.logThrottled("deliver") {
            "nodes=${nodeEpochs.size} roomEnabled=$roomEnabled uidTag=${Integer.toHexString(frame.uid.hashCode())}"
        }
        nodeEpochs.keys.toList().forEach { it.onSpectrumFrame(frame) }
    }

    fun refreshNodes() {
        nodeEpochs.keys.toList().forEach { it.refreshBinding() }
    }

    fun stopObservingMotion() {
        reduceMotionObserver?.stop()
    }

    // Drops nodes registered in or before the retired epoch; nodes added afterwards survive.
    private fun retireNodes(retiredEpoch: Long) {
        // filterValues builds a new map, so removing its keys from nodeEpochs does not disturb the
        // iteration.
        val retiredNodes = nodeEpochs.filterValues { it <= retiredEpoch }.keys
        retiredNodes.forEach { nodeEpochs.remove(it) }
        if (nodeEpochs.isEmpty()) {
            Choreographer.getInstance().removeFrameCallback(this)
            frameScheduled = false
            lastFrameTime = 0L
            reduceMotionObserver?.release()
            reduceMotionObserver = null
        }
        // Nodes are reset only after removal, so the scheduler no longer tracks them.
        retiredNodes.forEach { it.reset() }
    }

    fun scheduleFrame() {
        if (frameScheduled) return
        if (nodeEpochs.keys.none { it.isActive() }) return
        frameScheduled = true
        Choreographer.getInstance().postFrameCallback(this)
    }
}
