/*
 * Binds a BigGiftFragment to gift-related flows for the length of its lifecycle. It adds the
 * initial effect once the fragment is resumed, and only after that starts collecting further gift
 * effects. Baseline margin, small-screen state and clear/render events are each collected in their
 * own lifecycle-bound block.
 */
package com.bralefen.detail.watch.live.biz.gift.big

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.withResumed
import com.bralefen.detail.watch.live.biz.gift.big.event.LiveBigGiftEvent
import com.bralefen.detail.watch.live.biz.redpacket.BigGiftEffectBase
import com.bralefen.lifecycle.repeatOnResumed
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.launch

inline fun BigGiftFragment.configBigGift(
    base: BigGiftEffectBase?,
    giftFlow: SharedFlow<BigGiftEffectBase>,
    leftGiftBaseLineMarginState: StateFlow<Int>,
    giftSmallState: StateFlow<Boolean>,
    liveBigGiftFlow: SharedFlow<LiveBigGiftEvent>,
) {
    // 先执行base, 执行完之后才执行后面的消息
    lifecycleScope.launch {
        // withResumed runs its block once, on resume, so base is added before the nested collector
        // is launched in the outer coroutine's scope.
        withResumed {
            addEffect(base)
            launch {
                repeatOnLifecycle(Lifecycle.State.CREATED) {
                    // Consecutive equal effects are dropped, so A, A, B adds A then B.
                    giftFlow.distinctUntilChanged().collect {
                        addEffect(it)
                    }
                }
            }
        }
    }
    lifecycleScope.launch {
        repeatOnLifecycle(Lifecycle.State.RESUMED) {
            // A margin of zero or less is ignored, so such a value never reaches
            // setBaseLineMargin.
            leftGiftBaseLineMarginState.filter {
                it > 0
            }.collect {
                setBaseLineMargin(it)
            }
        }
    }
    lifecycleScope.launch {
        repeatOnResumed(Lifecycle.State.RESUMED) {
            giftSmallState.collect {
                setSmallScreen(it)
            }
        }

    }

    repeatOnResumed(Lifecycle.State.CREATED) {
        liveBigGiftFlow.collect {
            when (it) {
                is LiveBigGiftEvent.LiveBigGiftCLearEvent -> {
                    resetVideoState()
                }

                is LiveBigGiftEvent.LiveBigGiftGetRenderEvent -> {
                    bindRenderViews()
                }
            }
        }
    }
}
