/*
 * Reacts to each clear-screen or record-screen state by updating the host fragment's content
 * visibility, bottom bar, link-mic state and blocking key. It then attaches or detaches the
 * LiveClearFragment child and tells the H5 fragment and the listener. Either flag counts as
 * cleared: with clear=false and record=true, isClear is true, so the bottom bar is hidden and the
 * clear fragment is shown. The clear child is created and configured only when its container holds
 * none, so repeated cleared states reuse the existing one.
 */
package com.bralefen.detail.watch.live.biz

import android.view.ViewGroup
import com.bralefen.R
import com.bralefen.detail.watch.live.biz.bottom.event.LiveBottomShowEvent
import com.bralefen.detail.watch.live.biz.clear.LiveClearFragment
import com.bralefen.detail.watch.live.biz.clear.LiveClearState
import com.bralefen.detail.watch.live.biz.clear.config
import com.bralefen.detail.watch.live.biz.clear.configRecordVideoEnable
import com.bralefen.detail.watch.live.biz.h5.H5PlayPagFragment
import kotlinx.coroutines.flow.FlowCollector

class ClearStateCollector(
    private val fragment: LiveBizFragment
) : FlowCollector<LiveClearState> {
    override suspend fun emit(value: LiveClearState) {
        applyClearState(value)
    }

    private suspend fun applyClearState(state: LiveClearState) {
        // clear 清屏；record 录屏
        val isClear = state.clear || state.record

        val isClearScreen = state.clear
        val isRecordScreen = state.record
        // requireView throws if the fragment has no view, so this must run while the view exists.
        val rootView = fragment.requireView().findViewById<ViewGroup>(R.id.live_biz_content)
        fragment.toggleContentVisibility(rootView, isClearScreen, isRecordScreen)
        //更新SO
        fragment.updateMoreLiveEntryVisibility()
        // The bottom bar gets the inverse of isClear, so it is shown only when neither flag is
        // set.
        fragment.bottomManager.post(LiveBottomShowEvent(!isClear))
        // A missing author counts as not linked.
        val linkState = fragment.getAuthor()?.charm_linked ?: false
        fragment.updateLinkMicState(
            linkState,
            isClear,
            fragment.getLiveFeed().allLink()
        )
        fragment.setBlockedKey("clear_screen", isClear)
        if (isClear) {
            var clearFragment = fragment.childFragmentManager.findFragmentById(R.id.live_clear_container)
            if (clearFragment == null) {
                clearFragment =
                    LiveClearFragment.newInstance(
                        state.clear,
                        state.record,
                        fragment.isScreenLandActive()
                    )
                fragment.childFragmentManager.beginTransaction()
                    .add(R.id.live_clear_container, clearFragment, "LiveClearFragment")
                    .commit()

                // commit only schedules the transaction, so this configures the new instance
                // before it is necessarily attached.
                clearFragment.configRecordVideoEnable(
                    fragment.liveBizViewModel.feedReadyFlow.value,
                    fragment.liveBizViewModel.chatManager.recordVideoFlow,
                    fragment.liveBizViewModel.interactionEnabled
                )
                clearFragment.config(fragment.liveBizViewModel.incomeFlow)
            }
            val h5Fragment =
                fragment.childFragmentManager.findFragmentById(R.id.pag_container)
            if (h5Fragment is H5PlayPagFragment) {
                h5Fragment.setClearScreen(true)
            }
            fragment.clearScreenListener?.onClearScreen(true)
        } else {
            // When the screen is not cleared, any existing clear fragment is removed; if there is
            // none, nothing is removed.
            val clearFragment = fragment.childFragmentManager.findFragmentById(R.id.live_clear_container)
            if (clearFragment != null) {
                fragment.childFragmentManager.beginTransaction().remove(clearFragment).commit()
            }
            val h5Fragment =
                fragment.childFragmentManager.findFragmentById(R.id.pag_container)
            if (h5Fragment is H5PlayPagFragment) {
                h5Fragment.setClearScreen(false)
            }
            fragment.clearScreenListener?.onClearScreen(false)
        }
    }
}
