package com.qihoo.livecloud.hostin.hostinsdk

import android.app.Activity
import android.app.Application
import android.view.SurfaceView
import android.view.TextureView
import com.bralefen.base.BaseApplication
import com.qihoo.livecloud.hostin.sdk.livecloudrtc.GPWebRtcRendererView
import com.qihoo.livecloud.hostin.sdk.recorder.beauty.QHHostinSurfaceView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The co-host renderer view follows the vendor of the last schedule. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class QHLiveCloudHostInUtilsTest {

    @Before
    fun initApplication() = BaseApplication.init(RuntimeEnvironment.getApplication())

    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    private fun scheduled(isp: String?) =
        QHLiveCloudConfig.getInstance().setHostinConfig(0, QHLiveCloudConfig.HostinConfig("app", isp, "t", "k", "sn", "addr"))

    @After
    fun clear() = scheduled(null)

    @Test
    fun rendererViewFollowsTheScheduledVendor() {
        scheduled("agora")
        assertEquals(SurfaceView::class.java, QHLiveCloudHostInUtils.CreateRendererView(activity).javaClass)
        assertEquals(QHHostinSurfaceView::class.java, QHLiveCloudHostInUtils.CreateRendererView(activity, true).javaClass)
        assertEquals(TextureView::class.java, QHLiveCloudHostInUtils.CreateRendererView(activity, false).javaClass)
        scheduled("zego")
        assertEquals(TextureView::class.java, QHLiveCloudHostInUtils.CreateRendererView(activity).javaClass)
        scheduled("qlive")
        assertEquals(GPWebRtcRendererView::class.java, QHLiveCloudHostInUtils.CreateRendererView(activity, true).javaClass)
        assertNull(QHLiveCloudHostInUtils.CreateRendererView(null))
    }

    @Test
    fun noScheduleIsRefused() {
        scheduled("")
        assertThrows(NullPointerException::class.java) { QHLiveCloudHostInUtils.CreateRendererView(activity) }
    }
}
