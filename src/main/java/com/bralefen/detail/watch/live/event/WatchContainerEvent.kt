/*
 * Events for the watch container: opening the gift panel for a uid, and a call carrying method,
 * callback and a JSON result.
 */
package com.bralefen.detail.watch.live.event

import org.json.JSONObject

/**
 * 观看容器事件
 */
sealed class WatchContainerEvent {
    /**
     * 显示礼物面板
     */
    data class ShowGiftPanelEvent(val uid: String) : WatchContainerEvent()

    data class H5CallEvent(val method: String?, val callback: String?, val result: JSONObject?) : WatchContainerEvent()

}
