/*
 * Receives the result of a CDN publish URL update and only logs its error code under the engine's
 * tag.
 */
package com.bralefen.rtc.zego

import com.engine.logfile.LogManagerLite

import im.zego.zegoexpress.callback.IZegoPublisherUpdateCdnUrlCallback

class CdnUrlUpdateCallback(private val engine: ZegoRtcEngine) : IZegoPublisherUpdateCdnUrlCallback {
    override fun onPublisherUpdateCdnUrlResult(errorCode: Int) {
        LogManagerLite.getInstance().log(engine.TAG, "onPublisherUpdateCdnUrlResult errorCode = $errorCode")
    }
}
