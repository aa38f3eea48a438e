/*
 * Shows a cached notice once the fragment is resumed, then passes incoming notices to it. A filter
 * keeps only the chat messages that qualify as room notices.
 */
package com.bralefen.push.service

import android.text.TextUtils
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.withResumed
import com.bralefen.bean.chat.BaseChat
import com.bralefen.bean.chat.ChatActiveNotice
import com.bralefen.detail.watch.live.biz.notice.LiveBizNoticeFragment
import com.bralefen.detail.watch.live.biz.notice.NoticeBase
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.launch

fun LiveBizNoticeFragment.configNotice(
    cacheNoticeBase: NoticeBase?,
    noticeBaseFlow: Flow<NoticeBase>
) {
    lifecycleScope.launch {
        lifecycle.withResumed {
            // 展示缓存信息
            handleNotice(cacheNoticeBase)
            // 开启监听消息
            this@launch.launch {
                // repeatOnLifecycle suspends, so it runs in its own child coroutine outside the
                // non-suspending withResumed block. It collects while the lifecycle is at least
                // CREATED.
                repeatOnLifecycle(Lifecycle.State.CREATED) {
                    noticeBaseFlow.collect {
                        handleNotice(it)
                    }
                }
            }
        }
    }
}

fun Flow<BaseChat>.filterRoomNotice(currentRoomId: String): Flow<BaseChat> {
    return this.filter {
        val result = when (it.type) {
            68
                ->
                true

            123
                ->
                !TextUtils.isEmpty(it.text)

            // Types 131 and 399 also need a ChatActiveNotice with pos 1 that is not marked
            // is_repeat_gift 1. All other types are dropped.
            131,
            399 ->
                !TextUtils.isEmpty(it.text) && it is ChatActiveNotice && it.pos == 1 && it.is_repeat_gift != 1

            else -> false
        }
        result
    }
}
