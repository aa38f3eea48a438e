/*
 * Tracks which detector generation results may be reported for. A ready state arms the gate for
 * its SDK generation, while any other state or a reset disarms it. An epoch counter grows on each
 * change, so tokens issued earlier stop matching.
 */
package com.bralefen.live.multimodal

/**
 * 根据检测器状态回调的代次维护 epoch，为结果签发 token，并校验 token 是否仍属于当前代次。
 */
class MultimodalSingingReportGate {

    data class Token(
        val epoch: Long,
        val generation: Long,
    )

    private var armed = false
    private var pendingGeneration: Long? = null
    private var epoch = 0L

    @Synchronized
    fun onState(state: Int, sdkGeneration: Long) {
        // 2 为就绪状态
        if (state == 2) {
            val previousGeneration = pendingGeneration
            // A repeated ready for the armed generation keeps the epoch. From a fresh gate,
            // ready(5) makes epoch 1, ready(5) again keeps 1, ready(6) makes 2, and then state 0
            // makes 3 and disarms the gate.
            if (!armed || previousGeneration == null || previousGeneration != sdkGeneration) {
                epoch += 1L
            }
            armed = true
            pendingGeneration = sdkGeneration
        } else {
            advanceEpoch()
        }
    }

    @Synchronized
    fun reset() {
        advanceEpoch()
    }

    @Synchronized
    fun issueToken(generation: Long): Token? {
        if (!armed || pendingGeneration != generation) return null
        return Token(generation = generation, epoch = epoch)
    }

    @Synchronized
    fun isCurrent(token: Token): Boolean {
        return armed &&
            pendingGeneration == token.generation &&
            epoch == token.epoch
    }

    private fun advanceEpoch() {
        // The epoch moves only if something was armed or pending, so back-to-back resets do not
        // change it.
        if (armed || pendingGeneration != null) {
            epoch += 1L
        }
        armed = false
        pendingGeneration = null
    }
}
