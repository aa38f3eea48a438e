package com.bralefen.detail

/**
 * The join source ("join_from") that a room reports for an entry point ("from") that has no rule of
 * its own when the chat room is joined. Entry points not in the table report no join source.
 * (Written from another list with what the chat-room join needs; the table holds no entry points
 * yet, since no file of this tree names one.)
 */
object WatchJoinFromMap {

    private val joinFromMap: Map<String, String> = emptyMap()

    @JvmStatic
    fun getJoinFromMap(): Map<String, String> = joinFromMap
}
