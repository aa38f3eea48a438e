/*
 * Gradual event pairing a config string with optional JSON parameters.
 */
package com.bralefen.detail.watch.live.biz.gradual.event

import org.json.JSONObject

data class LiveGradualConfigEvent(val config: String, val params: JSONObject?): LiveGradualEvent()
