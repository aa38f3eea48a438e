package com.bralefen.detail.manager.game

import android.app.Application
import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import com.bralefen.detail.sud.DiscoGameViewModel
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import java.io.File
import java.nio.file.Files
import org.json.JSONObject
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import tech.renlefen.mgp.LorraDorWrapper.state.SudMGPMGState

/** The room's one mini game: a switch lets the previous game go, with its view and its events. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class GameManagerTest {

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

    private fun currentGame(manager: GameManager): DiscoGameViewModel? =
        GameManager::class.java.getDeclaredField("currentGame")
            .apply { isAccessible = true }
            .get(manager) as DiscoGameViewModel?

    @Test
    fun switchingGamesReleasesThePreviousGame() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val container = FrameLayout(activity)
        val manager = GameManager.instance
        val actions = mutableListOf<JSONObject?>()
        manager.discoActionListener = GameManager.DiscoActionListener { _, args -> actions.add(args) }
        manager.attach(container, activity)

        manager.switchGame(activity, "room1", 7L, "live1")
        val first = currentGame(manager)!!
        val firstView = View(activity)
        first.gameViewLiveData.value = firstView
        assertSame(firstView, container.getChildAt(0))

        manager.switchGame(activity, "room1", 8L, "live1")
        val second = currentGame(manager)!!
        assertNotSame(first, second)
        assertFalse(manager.isCurrentGame(first))
        assertEquals(0, container.childCount)
        // The old game's later view and events reach no one.
        first.gameViewLiveData.value = View(activity)
        assertEquals(0, container.childCount)
        val action = SudMGPMGState.MGCommonGameDiscoAction()
        first.onGameMGCommonGameDiscoAction(null, action, """{"actionId":1}""")
        assertTrue(actions.isEmpty())
        second.onGameMGCommonGameDiscoAction(null, action, """{"actionId":2}""")
        assertEquals(2, actions.single()!!.getInt("actionId"))

        // Game 0 only lets the current game go.
        manager.switchGame(activity, "room1", 0L, "live1")
        assertNull(currentGame(manager))
        assertFalse(manager.isCurrentGame(second))
    }

    @Test
    fun aDiscoActionsEndReachesTheListenerUnderItsOwnName() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val manager = GameManager.instance
        val methods = mutableListOf<String>()
        manager.discoActionListener = GameManager.DiscoActionListener { method, _ -> methods.add(method) }
        manager.attach(FrameLayout(activity), activity)
        manager.switchGame(activity, "room1", 7L, "live1")

        currentGame(manager)!!.onGameMGCommonGameDiscoActionEnd(null, SudMGPMGState.MGCommonGameDiscoActionEnd())
        assertEquals(listOf("onGameMGCommonGameDiscoActionEnd"), methods)
    }
}
