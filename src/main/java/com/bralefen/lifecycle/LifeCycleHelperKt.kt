package com.bralefen.lifecycle

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.withStateAtLeast
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * 基于RESUMED 状态处理
 * @param repeatState 重复执行的状态
 */
fun LifecycleOwner.repeatOnResumed(
    repeatState: Lifecycle.State,
    block: suspend CoroutineScope.() -> Unit
): Unit = repeatAfterState(repeatState, block = block)

/**
 * 等待 lifecycle 至少达到 startState 后，再按 repeatState 重复执行 block
 * @param repeatState 重复执行的状态
 * @param startState 开始执行的状态
 */
fun LifecycleOwner.repeatAfterState(
    repeatState: Lifecycle.State,
    startState: Lifecycle.State = Lifecycle.State.RESUMED,
    block: suspend CoroutineScope.() -> Unit
) {
    // Cancelled with lifecycleScope on destroy. repeatOnResumed passes no startState, so it waits
    // for RESUMED here too.
    lifecycleScope.launch {
        lifecycle.withStateAtLeast(startState) {
            // The withStateAtLeast block cannot suspend, so the repeating loop runs as a child
            // coroutine and keeps restarting block after the first wait.
            launch { repeatOnLifecycle(repeatState, block) }
        }
    }
}
