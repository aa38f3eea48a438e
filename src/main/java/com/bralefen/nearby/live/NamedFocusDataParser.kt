/*
 * Parses JSON with a FocusData parser, reads the top-level name field, and pairs both in
 * NamedFocusData.
 */
package com.bralefen.nearby.live

import com.bralefen.bean.feed.FocusData
import com.bralefen.bean.feed.IParser
import org.json.JSONObject

object NamedFocusDataParser : IParser<NamedFocusData> {
    private val focusDataParser = FocusData.FocusDataParser()

    override fun parse(json: JSONObject?) = parseNamedFocusData(json)

    fun parseNamedFocusData(json: JSONObject?): NamedFocusData {
        val focusData = focusDataParser.parse(json)
        // A null json yields a null name; org.json's optString returns an empty string when the
        // key is absent.
        val name = json?.optString("name")
        return NamedFocusData(name, focusData)
    }
}
