/*
 * Delivers received side-info bytes tagged with a nullable uuid and a Long timestamp.
 */
package com.bralefen.rtc

interface IRtcSeiCallBack {
    fun onRecvMediaSideInfo(uuid: String?, sideInfo: ByteArray?, timestampMs: Long)
}
