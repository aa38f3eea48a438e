/*
 * Hands each link action from the flow straight to the fragment's handleLinkAction, without
 * filtering.
 */
package com.bralefen.detail.watch.live.biz.multiLinkMic

import kotlinx.coroutines.flow.FlowCollector

class LinkActionCollector(private val fragment: MultiLinkMicFragment) : FlowCollector<LinkAction> {

    override suspend fun emit(value: LinkAction) {
        fragment.handleLinkAction(value)
    }

}
