/*
 * Pushes every follow map the view model emits into the gift view's author selection.
 */
package com.bralefen.giftnew

import kotlinx.coroutines.flow.collectLatest

suspend fun GiftPanelFragment.collectFollowMap() {
    viewModel.followMapState.collectLatest { followMap ->
        "followMap:$followMap"
        giftView?.setAuthorSelection(followMap)
    }
}
