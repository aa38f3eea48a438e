package com.bralefen.dylayout.render

import android.app.Application
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import com.bralefen.detail.manager.game.GameManager
import com.bralefen.detail.sud.DiscoGameViewModel
import com.bralefen.dylayout.virtual.DyContext
import com.bralefen.dylayout.virtual.views.DyGameView
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import java.io.File
import java.nio.file.Files
import org.json.JSONObject
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The dynamic layout's game node gives the room's game its container, and takes it back when it leaves the window. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DyGameRenderViewTest {

    companion object {
        private lateinit var backend: BackendStandIn

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            val data = Files.createTempDirectory("backend").toFile()
            File(data, "SUD/GET_CODE.json").apply { parentFile!!.mkdirs() }.writeText(
                """{"errno":0,"errmsg":"","data":{"code":"c1","expireDate":0}}"""
            )
            backend = TestBackend.start(data)
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() {
            TestBackend.stop(backend)
        }
    }

    @After
    fun resetManager() {
        GameManager.instance.reset()
    }

    private fun currentGame(): DiscoGameViewModel? =
        GameManager::class.java.getDeclaredField("currentGame")
            .apply { isAccessible = true }
            .get(GameManager.instance) as DiscoGameViewModel?

    @Test
    fun gameNodeHostsTheGameUntilItLeavesTheWindow() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val root = FrameLayout(activity)
        activity.setContentView(root)
        val gameView = DyGameView(DyContext(), JSONObject("""{"id":"game1"}"""))
        val container = gameView.initRenderView(activity)!!.getView() as ViewGroup
        root.addView(container)

        GameManager.instance.switchGame(activity, "room1", 7L, "live1")
        val shown = View(activity)
        currentGame()!!.gameViewLiveData.value = shown
        assertSame(shown, container.getChildAt(0))

        // Leaving the window destroys the node and lets the game go; a later switch finds no container.
        root.removeView(container)
        assertNull(currentGame())
        GameManager.instance.switchGame(activity, "room1", 8L, "live1")
        assertNull(currentGame())
    }
}
