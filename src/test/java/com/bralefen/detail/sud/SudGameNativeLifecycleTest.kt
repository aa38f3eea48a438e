package com.bralefen.detail.sud

import android.app.Application
import java.lang.reflect.Proxy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import tech.renlefen.mgp.LorraDorWrapper.decorator.SudFSMMGDecorator
import tech.renlefen.mgp.LorraDorWrapper.decorator.SudFSMMGListener
import tech.renlefen.mgp.core.ISudFSTAPP

/** One mini-game load at a time: a release destroys the game, and the load completes once the engine reports it gone. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SudGameNativeLifecycleTest {

    private val failures = mutableListOf<String>()
    private val lifecycle = SudGameNativeLifecycle({ it() }, { failures.add(it) })
    private var destroyCalls = 0
    private val game = Proxy.newProxyInstance(ISudFSTAPP::class.java.classLoader, arrayOf(ISudFSTAPP::class.java)) { _, method, _ ->
        if (method.name == "destroyMG") { destroyCalls++; true } else null
    } as ISudFSTAPP

    private var destroyedHeard = 0
    private val listener = object : SudFSMMGListener {
        override fun onGameDestroyed() { destroyedHeard++ }
    }

    @Test
    fun secondLoadIsRefusedUntilTheReleasedGameIsReportedGone() {
        var engineSide: SudFSMMGDecorator? = null
        assertSame(game, lifecycle.createGame(listener) { engineSide = it; game })

        assertNull(lifecycle.createGame(listener) { game })
        assertEquals(listOf("SUD_NATIVE_BUSY"), failures)

        lifecycle.reset()
        assertEquals(1, destroyCalls)
        assertFalse(lifecycle.isIdle)

        engineSide!!.onGameDestroyed()
        assertEquals(1, destroyedHeard)
        assertTrue(lifecycle.isIdle)
        assertTrue(lifecycle.getCompletion().isCompleted)
    }

    @Test
    fun releaseDuringTheLoadDestroysTheGameOnceTheLoaderReturns() {
        val loaded = lifecycle.createGame(listener) {
            lifecycle.reset()
            assertEquals(0, destroyCalls)
            game
        }

        assertNull(loaded)
        assertEquals(1, destroyCalls)
    }

    @Test
    fun failingLoaderFailsTheLoadOnceAndNoLoadFollowsAFailedOne() {
        assertNull(lifecycle.createGame(listener) { throw IllegalStateException("no engine") })

        assertEquals(listOf("SUD_NATIVE_RELEASE_FAILED"), failures)
        assertTrue(lifecycle.getCompletion().isCompleted)
        lifecycle.reset()
        assertEquals(listOf("SUD_NATIVE_RELEASE_FAILED"), failures)
        // only a load that completed without failure frees the slot
        assertFalse(lifecycle.isIdle)
        assertNull(lifecycle.createGame(listener) { game })
        assertEquals(listOf("SUD_NATIVE_RELEASE_FAILED", "SUD_NATIVE_BUSY"), failures)
    }
}
