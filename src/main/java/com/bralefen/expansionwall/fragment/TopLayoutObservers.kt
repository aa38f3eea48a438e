/*
 * Wires the view model's declaration and result flows to their collectors. Each observe function
 * must run in a coroutine. It suspends until the lifecycle is destroyed, starts collecting while
 * the lifecycle is at least CREATED, and cancels collection when it falls below.
 */
package com.bralefen.expansionwall.fragment

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

suspend fun ExpansionWallListFragment.observeTopLayout() {
    // 1）监听“顶部主题信息变化”
    repeatOnLifecycle(Lifecycle.State.CREATED) {
        collectTopItems()
    }
}

private suspend fun ExpansionWallListFragment.collectTopItems() {
    // A new collector is built on each restart, so no collector state carries over.
    viewModel.declaration.collect(TopItemCollector(this))
}

suspend fun ExpansionWallListFragment.observeDeleteResult() {
    // 每次生命周期进入 CREATED 时，重新启动 collectDeleteResult()
    repeatOnLifecycle(Lifecycle.State.CREATED) {
        collectDeleteResult()
    }
}

private suspend fun ExpansionWallListFragment.collectDeleteResult() {
    viewModel.result.collect(DeleteResultCollector(this))
}
