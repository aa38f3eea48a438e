/*
 * Reacts to each live info sync by refreshing the fragment's link-mic state. Outside private
 * rooms, it also pushes the sync's gift classification into the shared gift cache.
 */
package com.bralefen.detail.watch.live.biz

import com.bralefen.detail.gift.GiftManagerCache
import com.bralefen.detail.watch.live.syncbiz.LiveInfoSync
import com.bralefen.giftnew.manager.HostSpecifiedGiftListFilter
import kotlinx.coroutines.flow.FlowCollector

internal class LiveInfoCollector(
    private val fragment: LiveBizFragment
): FlowCollector<LiveInfoSync?> {

    override suspend fun emit(value: LiveInfoSync?) {
        onLiveInfo(value)
    }

    private fun onLiveInfo(param: LiveInfoSync?) {
        // This runs for every emission, including null, and charm_linked defaults to false when
        // there is no author.
        fragment.updateLinkMicState(
            fragment.getAuthor()?.charm_linked ?: false,
            fragment.isClearMode(),
            fragment.getLiveFeed().allLink()
        )
        param?.gift_classification?.let {
            // The return leaves onLiveInfo entirely, so private rooms keep their current gift
            // classification.
            if (fragment.getLiveFeed().isPRoom) {
                return
            }
            // The classification is paired with the current value of the view model's gift int
            // flow.
            GiftManagerCache.getInstance().updateGiftClassification(
                fragment.liveBizViewModel.getGiftIntFlow().value,
                it
            )
        }
    }

}
