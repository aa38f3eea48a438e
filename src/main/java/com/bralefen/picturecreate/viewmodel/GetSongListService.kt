/*
 * Requests the DynamicMusic song list with a SongParam and maps each JSON response to a SongList
 * through JSONUtils, the same parse the favorite list uses.
 */
package com.bralefen.picturecreate.viewmodel

import com.engine.utils.JSONUtils
import com.bralefen.network.HttpConstant
import com.bralefen.network.LiveServiceNetX
import com.bralefen.picturecreate.bean.SongList
import org.json.JSONObject

object GetSongListService :
    LiveServiceNetX<SongList, SongParam>(
        "https://${HttpConstant.HOST}/feeds/DynamicMusic",
        { json -> json.parseResponse() },
        SongList::class.java,
        null,
        0
    )

private fun JSONObject.parseResponse(): SongList {
    return JSONUtils.fromJson(SongList::class.java, toString())
}
