/*
 * Holds one live window's playback and display fields, and stamps its own callback onto any
 * LiveFeed attached through feed.
 */
package com.bralefen.home.channels.hot

import com.bralefen.bean.feed.LiveFeed

data class LiveWindow(
    val id: String,
    val usign: String,
    val sn: String,
    //外部所需播放的URL
    val pullUrl: String,
    val encode: String,
    //页面ID
    val listName: String,
    val liveId: String,
    val loading: String,
    val banner: String,
    val title: String,
    //LiveFeed使用的callback字段
    private val callback: String,
){
    var feed: LiveFeed?=null
        set(value) {
            // A null feed is stored as is, while a non-null one has its callback overwritten
            // before it is kept.
            value?.let {
                it.callback = callback
            }
            field = value
        }

    companion object
}
