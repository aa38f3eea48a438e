/*
 * Passes each non-null string/flag pair to the widget listener's onUserStateChanged; nulls, and a
 * missing listener, are skipped.
 */
package com.bralefen.detail.watch.live.biz.multiLinkMic

import kotlinx.coroutines.flow.FlowCollector

class ChangePairCollector(private val fragment: MultiLinkMicFragment) : FlowCollector<Pair<String, Boolean>?> {
    override suspend fun emit(value: Pair<String, Boolean>?) {
        if (null == value) return

        fragment.widgetListener?.onUserStateChanged(value.first, value.second)
    }
}
