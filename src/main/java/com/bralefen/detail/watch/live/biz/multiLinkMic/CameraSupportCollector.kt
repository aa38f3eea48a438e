/*
 * Receives camera-support flags, stores each in the fragment's coHost and mutes local video when
 * the camera is unsupported.
 */
package com.bralefen.detail.watch.live.biz.multiLinkMic

import kotlinx.coroutines.flow.FlowCollector

class CameraSupportCollector(private val fragment: MultiLinkMicFragment) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        "getLocalCameraSupport()    ::    supportCamera = $value"
        fragment.coHost = value
        fragment.viewModel.applyLocalVideoMute(!value)
    }
}
