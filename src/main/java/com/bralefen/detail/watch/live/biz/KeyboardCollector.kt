/*
 * Sets the "keyboard" blocked key while each change event reports the keyboard shown, and clears
 * it when the event reports it hidden.
 */
package com.bralefen.detail.watch.live.biz

import com.bralefen.detail.watch.live.biz.editinput.event.LiveKeyboardChangeEvent
import kotlinx.coroutines.flow.FlowCollector

internal class KeyboardCollector(
    private val fragment: LiveBizFragment
) : FlowCollector<LiveKeyboardChangeEvent> {
    override suspend fun emit(value: LiveKeyboardChangeEvent) {
        fragment.setBlockedKey("keyboard", value.isKeyBoardShow)
    }
}
