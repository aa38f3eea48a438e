/*
 * Callback contract through which a stream to render and per-user SEI metadata are delivered.
 */
package com.bralefen.proom.link

import com.bralefen.video_render.RenderItemInfo

interface ProomLinkManagerListener {
    fun onRenderStream(
        uid: String?,
        sn: String?,
        pullUrl: String?,
        renderType: RenderItemInfo.RenderType
    )

    fun onSeiMeta(uid: String?, version: Int, id: Long, data: ByteArray?)
}
