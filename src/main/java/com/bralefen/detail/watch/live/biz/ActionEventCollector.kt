/*
 * Reacts only to login events from the view model: each one makes the fragment handle a link
 * switch, and only a successful login also triggers a refresh.
 */
package com.bralefen.detail.watch.live.biz

import kotlinx.coroutines.flow.FlowCollector

/** `LiveBizFragment.initActionFlow` 内的监听器。 */
internal class ActionEventCollector(
    private val liveFragment: LiveBizFragment,
) : FlowCollector<LiveBizViewModel.ActionEvent> {
    override suspend fun emit(value: LiveBizViewModel.ActionEvent) {
        val event = value
        if (event is LiveBizViewModel.ActionEvent.LoginEvent) {
            liveFragment.onLinkSwitched()
            if (event.login) {
                liveFragment.refreshAfterLogin()
            }
        }
    }
}
