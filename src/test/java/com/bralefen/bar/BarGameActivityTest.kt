package com.bralefen.bar

import android.app.Activity
import android.app.Application
import android.os.Looper
import com.bralefen.R
import com.bralefen.base.BaseApplication
import com.bralefen.dialog.CustomDialogNew
import com.bralefen.network.HttpConstant
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import com.bralefen.utils.JumpUtils
import java.io.File
import java.nio.file.Files
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** The bar game page: opened for an invitation, its close button asks first and then ends the invitation and leaves. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BarGameActivityTest {

    companion object {
        private lateinit var backend: BackendStandIn

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            val data = Files.createTempDirectory("backend").toFile()
            File(data, "BarGame/GAME_END.json").apply { parentFile!!.mkdirs() }.writeText(
                """{"errno":0,"errmsg":"","data":{"res":"游戏结束"}}""")
            backend = TestBackend.start(data)
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() = TestBackend.stop(backend)
    }

    @Test
    fun closingTheGameEndsTheInvitation() {
        BaseApplication.init(RuntimeEnvironment.getApplication())
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        BarGameActivity.startGame(host, "https://" + HttpConstant.H5_HOST + "/h5/bar_game", "inv1")
        val intent = shadowOf(host).nextStartedActivity
        assertEquals(BarGameActivity::class.java.name, intent.component!!.className)

        val game = Robolectric.buildActivity(BarGameActivity::class.java, intent).setup().get()
        game.findViewById<android.view.View>(R.id.bar_game_close_btn).performClick()
        val ask = ShadowDialog.getLatestDialog() as CustomDialogNew
        assertTrue(ask.isShowing)
        ask.confirmButton.performClick()

        var tries = 0
        while (backend.requests().none { it.path == "/BarGame/GAME_END" } && tries++ < 300) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        val end = backend.requests().first { it.path == "/BarGame/GAME_END" }
        assertTrue(end.query, end.query.contains("invite_game_id=inv1"))
        assertTrue(game.isFinishing)
    }

    @Test
    fun closingARecreatedGameStillEndsTheInvitation() {
        BaseApplication.init(RuntimeEnvironment.getApplication())
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        BarGameActivity.startGame(host, "https://" + HttpConstant.H5_HOST + "/h5/bar_game", "inv1")
        val intent = shadowOf(host).nextStartedActivity
        val before = backend.requests().size

        val game = Robolectric.buildActivity(BarGameActivity::class.java, intent).setup().recreate().get()
        game.findViewById<android.view.View>(R.id.bar_game_close_btn).performClick()
        (ShadowDialog.getLatestDialog() as CustomDialogNew).confirmButton.performClick()

        var tries = 0
        while (backend.requests().drop(before).none { it.path == "/BarGame/GAME_END" } && tries++ < 300) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        val end = backend.requests().drop(before).first { it.path == "/BarGame/GAME_END" }
        assertTrue(end.query, end.query.contains("invite_game_id=inv1"))
    }
}
