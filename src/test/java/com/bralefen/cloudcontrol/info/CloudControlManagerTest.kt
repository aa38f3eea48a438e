package com.bralefen.cloudcontrol.info

import com.bralefen.cloudcontrol.DefaultControlProcessor
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CloudControlManagerTest {

    private fun deliver(key: String, value: String) {
        val processor = DefaultControlProcessor()
        processor.apply(processor.resolve(key, value))
    }

    /**
     * A switch delivered by the cloud config is read back as the processor kept it; a key that
     * never arrived, or a value that is no switch, gives the caller's default.
     */
    @Test
    fun switchReadsWhatTheCloudDelivered() {
        assertTrue(CloudControlManager.getBoolean("linkvideo_hard_code", true))
        deliver("linkvideo_hard_code", "0")
        assertFalse(CloudControlManager.getBoolean("linkvideo_hard_code", true))
        deliver("linkvideo_hard_code", "true")
        assertTrue(CloudControlManager.getBoolean("linkvideo_hard_code", false))
        deliver("linkvideo_hard_code", "hard")
        assertFalse(CloudControlManager.getBoolean("linkvideo_hard_code", false))
    }
}
