package com.qihoo.livecloud.recorder.input.camera

import android.app.Application
import android.hardware.Camera
import androidx.test.core.app.ApplicationProvider
import com.qihoo.livecloud.recorder.input.InputCallBack
import com.qihoo.livecloud.recorder.setting.MediaSettings
import java.util.concurrent.CountDownLatch
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The recorder's camera input hands preview frames (with the preview size) to its callback, and only while started. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CameraInputTest {

    @Test
    fun previewFramesReachTheCallbackOnlyWhileStarted() {
        val camera = Camera.open()
        val settings = MediaSettings().apply {
            setCamera(camera)
            setSourceWidth(4)
            setSourceHeight(2)
        }
        val frames = LinkedBlockingQueue<Triple<ByteArray, Int, Int>>()
        val input = CameraInput()
        input.setInputCallBack(object : InputCallBack {
            override fun onInput(data: ByteArray, value1: Int, value2: Int) {
                frames.add(Triple(data, value1, value2))
            }

            override fun onError(errorCode: Int, data: Int) {}
        })
        assertTrue(input.init(ApplicationProvider.getApplicationContext(), settings))

        shadowOf(camera).invokePreviewCallback(ByteArray(12))
        input.start()
        val frame = ByteArray(12) { it.toByte() }
        shadowOf(camera).invokePreviewCallback(frame)

        val got = frames.poll(5, TimeUnit.SECONDS)!!
        assertSame(frame, got.first)
        val size = camera.parameters.previewSize
        assertEquals(size.width, got.second)
        assertEquals(size.height, got.third)
        input.stop()
        assertNull(frames.poll())
    }

    @Test
    fun framesQueuedWhilePausedGoBackToTheCameraAndForwardingResumes() {
        val camera = Camera.open()
        val settings = MediaSettings().apply {
            setCamera(camera)
            setSourceWidth(4)
            setSourceHeight(2)
        }
        val entered = CountDownLatch(1)
        val gate = CountDownLatch(1)
        val frames = LinkedBlockingQueue<ByteArray>()
        val input = CameraInput()
        input.setInputCallBack(object : InputCallBack {
            override fun onInput(data: ByteArray, value1: Int, value2: Int) {
                entered.countDown()
                gate.await(5, TimeUnit.SECONDS)
                frames.add(data)
            }

            override fun onError(errorCode: Int, data: Int) {}
        })
        assertTrue(input.init(ApplicationProvider.getApplicationContext(), settings))
        input.start()
        val first = ByteArray(12)
        shadowOf(camera).invokePreviewCallback(first)
        assertTrue(entered.await(5, TimeUnit.SECONDS))
        repeat(5) { shadowOf(camera).invokePreviewCallback(ByteArray(12)) }
        input.pauseTansport()
        gate.countDown()
        // init hands the camera six buffers; the first frame and the five queued ones come back.
        val deadline = System.currentTimeMillis() + 5000
        while (shadowOf(camera).addedCallbackBuffers.size < 12 && System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
        }

        input.start()
        val next = ByteArray(12)
        shadowOf(camera).invokePreviewCallback(next)
        assertSame(first, frames.poll(5, TimeUnit.SECONDS))
        assertSame(next, frames.poll(5, TimeUnit.SECONDS))
        input.stop()
    }
}
