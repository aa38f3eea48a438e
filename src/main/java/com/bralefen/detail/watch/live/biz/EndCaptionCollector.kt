/*
 * Passes the caption groups of each end-caption chat to the fragment's caption display, with no
 * filtering or room check at this point.
 */
package com.bralefen.detail.watch.live.biz

import com.bralefen.live.quit.caption.ChatEndCaption
import kotlinx.coroutines.flow.FlowCollector

/** `LiveBizFragment.initEndCaptionFlow` 内的监听器。 */
internal class EndCaptionCollector(
    private val liveFragment: LiveBizFragment,
) : FlowCollector<ChatEndCaption> {
    override suspend fun emit(value: ChatEndCaption) {
        val chat = value
        liveFragment.showCaptionFragment(chat.captionGroups)

    }
}
