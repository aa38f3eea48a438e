package com.qihoo.livecloud.hostin.sdk.agora.extend

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertSame
import org.junit.Test

/** The streaming client that sends nothing: local PCM comes back as given, mixed PCM goes to the audio callback with bits per sample. */
class StubStreamingClientTest {

    @Test
    fun localAudioComesBackAndMixedAudioReachesTheCallback() {
        val client = StubStreamingClient()
        val pcm = byteArrayOf(1, 2, 3, 4)
        client.sendMixedPCMData(pcm, 4, 2, 2, 44100) // no callback yet: dropped
        assertSame(pcm, client.sendLocalPCMData(pcm, 4, 2, 2, 44100))

        val frames = mutableListOf<List<Any>>()
        client.setudioFrameCallback { data, a, b, c -> frames += listOf(data, a, b, c) }
        client.sendMixedPCMData(pcm, 4, 2, 2, 44100)
        assertArrayEquals(arrayOf<Any>(pcm, 44100, 2, 16), frames.single().toTypedArray())
    }
}
