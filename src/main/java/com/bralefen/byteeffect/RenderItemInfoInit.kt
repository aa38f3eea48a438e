package com.bralefen.byteeffect

import com.bralefen.dynamicloader.DynamicLoaderMgr
import com.bralefen.manager.PreferenceManagerLite
import com.bralefen.video_render.RenderItemInfo

/** Fills a camera render item with the effect settings: the landmark model and the decoder switch. */
object RenderItemInfoInit {
    @JvmStatic
    fun init(info: RenderItemInfo) {
        info.mediapipeModelPath = DynamicLoaderMgr.getInstance().getMediapipeModelPath()
        info.isHardDecoding = PreferenceManagerLite.isHardDecodeEnabled()
    }
}
