/*
 * Reports each non-null linking state's onMic flag to both fragment listeners, and when it is
 * false closes seven of the fragment's dialogs.
 */
package com.bralefen.detail.watch.live.biz.multiLinkMic

import kotlinx.coroutines.flow.FlowCollector

class LinkingStateCollector(private val fragment: MultiLinkMicFragment) : FlowCollector<LinkingState?> {
    override suspend fun emit(linkState: LinkingState?) {
        if (null == linkState) return

        fragment.widgetListener?.onMicStateChanged(linkState.onMic)
        fragment.listener?.onMicStateChanged(linkState.onMic)
        // Dialogs are dismissed only for onMic false; true leaves them open, and both listeners
        // are notified first either way.
        if (!linkState.onMic) {
            fragment.acceptDialog.dismiss()
            fragment.linkControl.dismiss()
            fragment.confirmDialog.dismiss()
            fragment.activityDialog.dismiss()
            fragment.contextDialog.dismiss()
            fragment.changeModeDialog.dismiss()
            fragment.virtualSelectDialog.dismiss()
        }
    }
}
