/*
 * Lets a pager fragment supply its own post-event listener when its maximum lifecycle state is
 * about to change.
 */
package com.bralefen.detail.watch

import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter

interface WatchFragmentListener {

    /**
     * Fragment切换状态时的回调，返回自定义的监听
     * see [androidx.viewpager2.adapter.FragmentStateAdapter.FragmentTransactionCallback.onFragmentMaxLifecyclePreUpdated]
     */
    fun createPostEventListener(maxLifecycleState: Lifecycle.State): FragmentStateAdapter.FragmentTransactionCallback.OnPostEventListener

}
