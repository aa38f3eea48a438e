/*
 * Passes every push message it receives straight to the fragment's H5 watch group. It does no type
 * filtering itself; wrapping it in WebMessageFilterCollector limits it to web message types.
 */
package com.bralefen.detail.watch.live.biz.h5

import com.bralefen.push.bean.BasePushMessage
import kotlinx.coroutines.flow.FlowCollector

/**
 * 把push提供给H5
 */
class PushMessageCollector(private val fragment: H5PluginFragment) : FlowCollector<BasePushMessage> {

    override suspend fun emit(value: BasePushMessage) = onPushMessage(value)

    private suspend fun onPushMessage(msg: BasePushMessage) {
        fragment.h5WatchGroup.onPushMessage(msg)
    }
}
