/*
 * Shares one FocusDataParser across requests, creating it lazily the first time getParser is
 * called.
 */
package com.bralefen.profile.watchhistory.viewmodel

import com.bralefen.bean.feed.FocusData

private val parserLazy: Lazy<FocusData.FocusDataParser> = lazy {
    createParser()
}

private fun createParser(): FocusData.FocusDataParser {
    return FocusData.FocusDataParser()
}

fun getParser(): FocusData.FocusDataParser {
    return parserLazy.value
}
