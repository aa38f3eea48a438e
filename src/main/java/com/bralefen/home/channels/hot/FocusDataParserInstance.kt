/*
 * Keeps one shared FocusData.FocusDataParser inside an object and hands every parse call straight
 * to it, next to a version constant.
 */
package com.bralefen.home.channels.hot

import com.bralefen.bean.feed.FocusData
import com.bralefen.bean.feed.IParser
import org.json.JSONObject

/**
 * FocusDataParser唯一实例
 */
internal object FocusDataParserInstance : IParser<FocusData> {
    private val parser = FocusData.FocusDataParser()

    /**
     * 用于标识版本
     */
    const val PARSER_VERSION = 8

    override fun parse(jsonObject: JSONObject?): FocusData {
        return parser.parse(jsonObject)
    }
}
