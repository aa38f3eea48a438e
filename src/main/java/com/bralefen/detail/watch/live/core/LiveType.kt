/*
 * Maps each LiveVideoType to the render type that draws it. CDN playback uses Player360, link
 * playback uses PlayerLink, publishing uses the GL types, and M3U8 playback uses PlayerM3u8.
 */
package com.bralefen.detail.watch.live.core

import com.bralefen.video_render.RenderItemInfo

fun LiveVideoType.toRenderType() = when (this) {
    LiveVideoType.PLAY_CDN -> RenderItemInfo.RenderType.Player360
    LiveVideoType.PLAY_LINK -> RenderItemInfo.RenderType.PlayerLink
    LiveVideoType.PUBLISH_LINK -> RenderItemInfo.RenderType.LinkGL
    LiveVideoType.PUBLISH_CDN -> RenderItemInfo.RenderType.LiveGL
    LiveVideoType.PLAY_M3U8 -> RenderItemInfo.RenderType.PlayerM3u8
    else -> RenderItemInfo.RenderType.Player360
}
