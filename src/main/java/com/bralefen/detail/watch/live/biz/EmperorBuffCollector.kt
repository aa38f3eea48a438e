/*
 * Forwards each emperor buff value, including null, to the gift panel view model's
 * updateEmperorAuthor without filtering.
 */
package com.bralefen.detail.watch.live.biz

import com.bralefen.lashou.view.buff.ChatBuffBean
import kotlinx.coroutines.flow.FlowCollector

class EmperorBuffCollector(
    private val fragment: LiveBizFragment
) : FlowCollector<ChatBuffBean?> {
    override suspend fun emit(value: ChatBuffBean?) {
        applyEmperorBuff(value)
    }

    private suspend fun applyEmperorBuff(it: ChatBuffBean?) {
        fragment.giftPanelViewModel.updateEmperorAuthor(it)
    }
}
