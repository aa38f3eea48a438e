/*
 * Lists the live video modes: publishing or playing over CDN or link, plus M3U8 playback.
 */
package com.bralefen.detail.watch.live.core

enum class LiveVideoType {
    PUBLISH_CDN,

    PLAY_CDN,

    PLAY_M3U8,

    PLAY_LINK,

    PUBLISH_LINK
}
