/*
 * Copies each captured audio frame out of the SDK buffer into a new byte array and passes it, with
 * sample rate and channel count, to the optional callback; playback, mixed and per-player frames
 * are ignored.
 */
package com.bralefen.rtc.zego

import com.bralefen.rtc.IRtcAudioCallBack

import im.zego.zegoexpress.callback.IZegoAudioDataHandler
import im.zego.zegoexpress.entity.ZegoAudioFrameParam

import java.nio.ByteBuffer

class AudioFrameDataHandler(private val audioFrameCallback: IRtcAudioCallBack?) : IZegoAudioDataHandler() {
    override fun onCapturedAudioData(buffer: ByteBuffer?, dataLength: Int, param: ZegoAudioFrameParam?) {
        buffer?.let {
            val audioFrameCallback = audioFrameCallback
            val data = ByteArray(dataLength)
            // Reads dataLength bytes from the buffer's current position, advancing that position.
            buffer.get(data)

            // Without a param, the sample rate falls back to 0 and the channel count to 1.
            audioFrameCallback?.onAudioFrame(data, param?.sampleRate?.value() ?: 0, param?.channel?.value() ?: 1, 2)
        }
    }

    override fun onPlaybackAudioData(data: ByteBuffer?, dataLength: Int, param: ZegoAudioFrameParam?) {
    }

    override fun onMixedAudioData(data: ByteBuffer?, dataLength: Int, param: ZegoAudioFrameParam?) {
    }

    override fun onPlayerAudioData(data: ByteBuffer?, dataLength: Int, param: ZegoAudioFrameParam?,  streamID: String?) {
    }
}
