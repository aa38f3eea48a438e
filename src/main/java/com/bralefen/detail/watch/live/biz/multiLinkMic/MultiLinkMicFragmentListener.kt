/*
 * Callbacks from the multi link mic fragment; onLinkChanged is called by LinkEventFlowCollector
 * after each link state is applied.
 */
package com.bralefen.detail.watch.live.biz.multiLinkMic

import com.bralefen.detail.watch.live.syncbiz.SealedLink
import org.json.JSONObject

interface MultiLinkMicFragmentListener {
    fun onMicStateChanged(onMic: Boolean)
    fun onH5Callback(method: String, callback: String, result: JSONObject)
    fun onLinkChanged(link: SealedLink)
}
