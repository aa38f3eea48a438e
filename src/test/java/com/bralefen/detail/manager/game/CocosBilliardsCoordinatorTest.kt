package com.bralefen.detail.manager.game

import android.app.Application
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import com.bralefen.detail.manager.game.platformv2.GamePlatformCode
import com.bralefen.detail.manager.game.platformv2.GamePlatformCodeRemotePort
import com.bralefen.detail.manager.game.platformv2.GamePlatformErrorReport
import com.bralefen.detail.manager.game.platformv2.GamePlatformHostCoordinator
import com.bralefen.detail.manager.game.platformv2.GamePlatformHostViewSession
import com.bralefen.detail.manager.game.platformv2.GamePlatformLaunchParams
import com.bralefen.detail.manager.game.platformv2.GamePlatformLoadingState
import java.lang.ref.WeakReference
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The billiards entry waits for the game host without taking the screen from it. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CocosBilliardsCoordinatorTest {

    @Test
    fun waitingForTheHostSessionLeavesTheActiveSessionOpen() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val terminated = mutableListOf<String?>()
        val codes = object : GamePlatformCodeRemotePort {
            override suspend fun fetchCode(params: GamePlatformLaunchParams): GamePlatformCode = error("unused")
        }
        // The host as open() leaves it on a device that runs the game: made and registered as the active one.
        val session = GamePlatformHostViewSession::class.java.declaredConstructors.first { it.parameterCount == 9 }
            .apply { isAccessible = true }
            .newInstance(activity, activity, FrameLayout(activity), codes,
                { _: GamePlatformHostCoordinator.State -> }, { _: String -> }, { _: GamePlatformLoadingState -> },
                { reason: String?, _: GamePlatformErrorReport? -> terminated.add(reason) }, { _: GamePlatformErrorReport -> })
            as GamePlatformHostViewSession
        GamePlatformHostViewSession::class.java.getDeclaredField("activeSession")
            .apply { isAccessible = true }.set(null, WeakReference(session))

        runBlocking { CocosBilliardsCoordinator.waitForHostSession() }
        assertTrue(terminated.isEmpty())
        session.close()
    }
}
