/*
 * Turns three separately updated view states, virtual, title and progress, into one integer
 * offset. Each state lives in its own StateFlow, and each setter replaces that state whole.
 * positionFlow combines the latest value of all three and recomputes whenever any of them changes,
 * starting from the default-constructed states.
 */
package com.bralefen.giftnew

import com.bralefen.giftnew.observer.GiftProgressState
import com.bralefen.giftnew.observer.GiftTitleState
import com.bralefen.giftnew.observer.GiftVirtualState
import com.bralefen.utils.DisplayUtils

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.update

class GiftWallEntrancePositionManager {
    private val virtualStateFlow = MutableStateFlow(GiftVirtualState())
    private val titleStateFlow = MutableStateFlow(GiftTitleState())
    private val progressStateFlow = MutableStateFlow(GiftProgressState())

    /**
     * combine waits for a first value from each source, but a StateFlow always holds one, so a
     * collector gets a position at once.
     */
    val positionFlow: Flow<Int> = combine(
        virtualStateFlow, titleStateFlow, progressStateFlow
    ) { virtual, title, progress ->
        calculatePosition(title, virtual, progress)
    }

    // The progress view height wins; otherwise the offset depends on which of the title and virtual views are shown.
    private fun calculatePosition(
        title: GiftTitleState,
        virtual: GiftVirtualState,
        progress: GiftProgressState
    ): Int {
        val bottomMargin = DisplayUtils.dpToPx(10f)

        // Example: progress visible with savedViewHeight 40 yields 40 even when title and virtual
        // are also visible, while title and virtual both visible yield only the 10dp margin.
        val basePadding = when {
            progress.visible -> progress.savedViewHeight

            title.visible && virtual.visible -> bottomMargin

            title.visible -> DisplayUtils.dpToPx(6f) + title.titleGap

            virtual.visible -> bottomMargin + virtual.savedViewHeight

            else -> bottomMargin
        }

        return basePadding
    }

    fun setVirtualState(giftVirtual: GiftVirtualState) {
        // StateFlow drops a value equal to the current one, so setting an unchanged state emits no
        // new position.
        virtualStateFlow.update { giftVirtual }
    }

    fun setTitleState(giftTitle: GiftTitleState) {
        titleStateFlow.update { giftTitle }
    }

    fun setProgressState(giftProgressState: GiftProgressState) {
        progressStateFlow.update { giftProgressState }
    }
}
