/*
 * Streams the follow manager's map into the gift panel; returns immediately when the fragment has
 * no follow manager.
 */
package com.bralefen.detail.watch.live.biz

internal class FollowMapJob(
    private val fragment: LiveBizFragment
) {
    suspend fun run() {
        val followManager = fragment.getFollowManager() ?: return
        val followMap = followManager.followMap
        followMap.collect(FollowMapChangedCollector(fragment))
    }
}
