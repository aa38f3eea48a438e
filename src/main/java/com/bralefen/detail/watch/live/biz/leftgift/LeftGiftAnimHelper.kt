/*
 * Connects a LeftGiftAnimFragment to its input flows so that gift animations, baseline margin,
 * small mode, first-gift toggling and left-gift events follow the fragment's lifecycle. Each flow
 * is collected in its own block and forwarded to one fragment method. The first gift is always
 * added before any gift from giftFlow.
 */
package com.bralefen.detail.watch.live.biz.leftgift

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.withResumed
import com.bralefen.bean.chat.ChatGift
import com.bralefen.detail.watch.live.biz.leftgift.event.LiveLeftGiftEvent
import com.bralefen.lifecycle.repeatOnResumed
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.launch

fun LeftGiftAnimFragment.configLeftGiftAnim(
    firstGift: ChatGift,
    giftFlow: Flow<ChatGift>,
    baseLineTopMargin: Flow<Int>,
    giftSmallState: StateFlow<Boolean>,
    firstDisableState: MutableStateFlow<Boolean>,
    leftGiftFlow: SharedFlow<LiveLeftGiftEvent>
) {
    lifecycleScope.launch {
        // Show the first gift once resumed, then keep collecting further gifts in the outer scope
        this@configLeftGiftAnim.lifecycle.withResumed {
            addSmallGift2(firstGift)
            launch {
                // repeatOnLifecycle runs the collection while the fragment is at least CREATED and
                // cancels it when the fragment is destroyed, so further gifts reach addSmallGift2
                // in the order they are emitted.
                this@configLeftGiftAnim.repeatOnLifecycle(Lifecycle.State.CREATED) {
                    giftFlow.collect {
                        addSmallGift2(it)
                    }
                }
            }
        }
    }
    lifecycleScope.launch {
        this@configLeftGiftAnim.repeatOnResumed(Lifecycle.State.RESUMED) {
            // Zero and negative values are dropped: 0 is skipped, while 24 is passed to
            // setBaseLineTopMargin.
            baseLineTopMargin.filter { it > 0 }.collect {
                setBaseLineTopMargin(it)
            }
        }
    }
    lifecycleScope.launch {
        this@configLeftGiftAnim.repeatOnResumed(Lifecycle.State.RESUMED) {
            giftSmallState.collect {
                applySmallMode(it)
            }
        }

    }
    lifecycleScope.launch {
        this@configLeftGiftAnim.repeatOnResumed(Lifecycle.State.CREATED) {
            firstDisableState.collect {
                toggleFirstGift(it)
            }
        }
    }
    // Unlike the blocks above, this call is not wrapped in lifecycleScope.launch.
    this.repeatOnResumed(Lifecycle.State.CREATED) {
        leftGiftFlow.collect {
            when (it) {
                is LiveLeftGiftEvent.LiveLeftGiftClearEvent -> clearGifts()
                is LiveLeftGiftEvent.SoftKeyboardMeasureChangedEvent -> {
                    // The measured soft-keyboard height is passed to shiftViewsUp.
                    shiftViewsUp(it.height)
                }
            }
        }
    }
}
