/*
 * Wires a gift animation fragment to incoming gifts and dismiss events inside its lifecycle scope,
 * so each gift reaches onChipGift and each dismiss reaches clearAnimations while the fragment is
 * at least created.
 */
package com.bralefen.detail.watch.live.biz.chipgift

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.withResumed

import com.bralefen.chip.ChatChipGift
import com.bralefen.detail.watch.live.biz.event.LiveDismissDialogEvent

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

fun ChipGiftAnimationFragment.configChipGift(
    firstGift: ChatChipGift,
    giftFlow: Flow<ChatChipGift>,
    dismissDialogFlow: MutableSharedFlow<LiveDismissDialogEvent>,
) {
    val fragment = this
    // Show the first gift once resumed, then keep collecting further gifts and dismiss events
    fragment.lifecycleScope.launch {
        // withResumed runs its block without suspending, so the launches below start child
        // coroutines of the outer job that keep running after this block returns.
        fragment.lifecycle.withResumed {
            fragment.onChipGift(firstGift)
            launch {
                fragment.repeatOnLifecycle(Lifecycle.State.CREATED) {
                    giftFlow.collect {
                        fragment.onChipGift(it)
                    }
                }
            }
            launch {
                fragment.repeatOnLifecycle(Lifecycle.State.CREATED) {
                    dismissDialogFlow.collect {
                        // The event's contents are ignored; any emission clears animations.
                        fragment.clearAnimations()
                    }
                }
            }
        }
    }
}
