/*
 * Builds a collector that parses each chat's PAG JSON into PlayPagData and passes the result
 * downstream only when parsing succeeds.
 */
package com.bralefen.detail.watch.live.biz

import com.bralefen.bean.chat.ChatPlayPag
import com.bralefen.h5plugin.bean.PlayPagData
import kotlinx.coroutines.flow.FlowCollector

/**
 * 解析 PAG 播放数据，解析失败的消息不向下发送
 */
private fun LiveBizFragment.mergedFlowCollector(collector: FlowCollector<PlayPagData>) = FlowCollector<ChatPlayPag> { chat ->
    val data: PlayPagData? = chat.playPagJson?.let { json ->
        PlayPagData().takeIf { it.parse(json, null) }
    }
    // A null JSON and a failed parse both end here, so the message is silently dropped.
    if (data == null) return@FlowCollector
    collector.emit(data)
}
