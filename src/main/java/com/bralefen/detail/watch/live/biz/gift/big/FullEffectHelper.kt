/*
 * Feeds chats to a fragment's onChat. After the lifecycle first reaches RESUMED, the given first
 * chat is handled (even if null), then non-null items from the shared flow follow in emission
 * order.
 */
package com.bralefen.detail.watch.live.biz.gift.big

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.withResumed

import com.bralefen.bean.chat.BaseChat

import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch

/**
 * 免送礼扩展
 * @param chat 下一个
 * @param giftFlow 队列
 */
fun LiveBizFullEffectFragment.collectFullEffects(chat: BaseChat?, giftFlow: SharedFlow<BaseChat?>) {
    lifecycleScope.launch {
        lifecycle.withResumed {
            // 优先处理首条消息
            onChat(chat)
            // This uses the outer coroutine's scope because the withResumed block itself cannot
            // suspend.
            launch {
                // Collection is cancelled once the lifecycle drops below CREATED.
                repeatOnLifecycle(Lifecycle.State.CREATED) {
                    giftFlow.collect {
                        if (it != null) {
                            onChat(it)
                        }
                    }
                }
            }
        }
    }
}
