/*
 * Suspends, passing each global push flow object to LinkMessageCollector.
 */
package com.bralefen.detail.watch.live.biz.multiLinkMic

import com.bralefen.push.service.PushBeanFlow

internal suspend fun MultiLinkMicFragment.collectLinkMessages() {
    PushBeanFlow.pushFlow.collect(LinkMessageCollector(this))
}
