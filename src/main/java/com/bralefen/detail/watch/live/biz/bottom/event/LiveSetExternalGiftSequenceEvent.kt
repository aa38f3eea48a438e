/*
 * Event carrying nullable JSONObject params; equality uses JSONObject's own equals.
 */
package com.bralefen.detail.watch.live.biz.bottom.event

import org.json.JSONObject

data class LiveSetExternalGiftSequenceEvent(val params: JSONObject?) : LiveBottomEvent()
