package com.bralefen.home.channels.hot

import com.bralefen.bean.feed.FocusData
import org.json.JSONObject

/**
 * Parses the data object of a feed-list answer into [FocusData], with the one shared parser.
 */
fun focusDataParseFun(json: JSONObject): FocusData = FocusDataParserInstance.parse(json)
