/*
 * Detects stalled preparation: updateState records each key's stage and byte count, refreshes the
 * idle clock only on real change, and wakes awaitTimeout through a conflated channel. awaitTimeout
 * recomputes the nearest deadline after every wake and throws once it passes, naming renderer
 * contention if any key still waits for it. One lock guards the map and clock.
 */
package com.bralefen.virtualpreload

import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.withTimeoutOrNull

class VirtualPreparationDeadline(
    private val idleTimeoutMs: Long = 120_000L,
    private val rendererWaitTimeoutMs: Long = 120_000L,
    private val nowMillis: () -> Long = { System.nanoTime() / 1_000_000L },
) : AutoCloseable {
    enum class Stage { QUEUED, DOWNLOADING, INSTALLING, WAITING_FOR_RENDERER, READY }

    private data class UnitState(
        val stage: Stage,
        val bytes: Long,
        val rendererWaitSince: Long?,
    )

    private val lock = Any()
    private val wakeChannel = Channel<Unit>(Channel.CONFLATED)
    private val units = mutableMapOf<String, UnitState>()
    private var lastActivity = nowMillis()

    suspend fun awaitTimeout(): Nothing {
        while (true) {
            val remaining = synchronized(lock) {
                val now = nowMillis()
                val rendererDeadline = units.values.mapNotNull { state ->
                    state.rendererWaitSince
                }.minOrNull()?.plus(rendererWaitTimeoutMs)
                // Example: lastActivity 1000, oldest renderer wait 5000, both limits 120000:
                // min(121000, 125000) minus now.
                minOf(lastActivity + idleTimeoutMs, rendererDeadline ?: Long.MAX_VALUE) - now
            }
            if (remaining <= 0L) break
            // 收到进度通知则重新计算剩余时间，超时则结束等待
            withTimeoutOrNull(remaining) {
                wakeChannel.receive()
            } ?: break
        }
        val waitingRenderer = synchronized(lock) {
            units.values.any { it.stage == Stage.WAITING_FOR_RENDERER }
        }
        error(
            if (waitingRenderer) {
                "资源仍在使用中，无法安全安装，请结束当前虚拟场景后重试"
            } else {
                "资源下载或安装长时间无进展，请检查网络后重试"
            }
        )
    }

    override fun close() {
        wakeChannel.close()
    }

    fun updateState(key: String, stage: Stage, bytes: Long) {
        synchronized(lock) {
            val now = nowMillis()
            val current = units[key]
            // Same stage with no byte growth is not progress, so repeated reports can't keep the
            // idle clock alive.
            val changed = current == null || current.stage != stage || bytes > current.bytes
            val rendererWaitSince = if (stage == Stage.WAITING_FOR_RENDERER) {
                // Keeps the first entry time while the key stays waiting.
                current?.rendererWaitSince ?: now
            } else {
                null
            }
            units[key] = UnitState(stage, bytes, rendererWaitSince)
            if (changed) lastActivity = now
        }
        wakeChannel.trySend(Unit)
    }
}
