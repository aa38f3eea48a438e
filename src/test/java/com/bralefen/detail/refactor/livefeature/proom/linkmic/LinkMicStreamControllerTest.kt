package com.bralefen.detail.refactor.livefeature.proom.linkmic

import android.app.Application
import com.bralefen.base.BaseApplication
import com.bralefen.manager.PreferenceManager
import com.bralefen.video_render.views.VideoRenderView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** The link stream's mirror switch flips the saved choice on the front camera and tells the user. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LinkMicStreamControllerTest {

    @After
    fun clearMirror() = PreferenceManager.putBoolean("live_more_mirror_switch", false)

    @Test
    fun mirrorTogglesSavedChoice() {
        val app = RuntimeEnvironment.getApplication()
        BaseApplication.init(app)
        val controller = LinkMicStreamController().apply { setRenderView(VideoRenderView(app)) }

        controller.toggleMirror()
        assertEquals(true, PreferenceManager.getBoolean("live_more_mirror_switch", false))
        assertEquals("镜像模式已关闭", ShadowToast.getTextOfLatestToast())

        controller.toggleMirror()
        assertEquals(false, PreferenceManager.getBoolean("live_more_mirror_switch", false))
        assertEquals("镜像模式已开启", ShadowToast.getTextOfLatestToast())
    }
}
