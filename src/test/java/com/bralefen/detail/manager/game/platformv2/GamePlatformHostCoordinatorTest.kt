package com.bralefen.detail.manager.game.platformv2

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * The game host's launch: a code is fetched, the game loaded and a session started; the SDK's
 * callbacks drive the host state, failures close it with their reason, and a stop releases the
 * session once the SDK has finished.
 */
class GamePlatformHostCoordinatorTest {

    private val params = GamePlatformLaunchParams(
        appId = "app", environment = GamePlatformEnvironment.TEST, userId = "u1", roomId = "r1", mgId = 7
    )
    private val appKey = "pk_" + "a".repeat(32)

    private class FakeEngine(
        private val loadFailure: Exception? = null,
        private val startFailure: RuntimeException? = null
    ) : GamePlatformEnginePort {
        var listener: GamePlatformEnginePort.Listener? = null
        val appliedCodes = mutableListOf<GamePlatformCode>()
        var destroyed = 0
        var shutdowns = 0
        var loads = 0

        override fun startSession(
            params: GamePlatformLaunchParams,
            code: GamePlatformCode,
            listener: GamePlatformEnginePort.Listener
        ): GamePlatformEnginePort.Session {
            this.listener = listener
            startFailure?.let { throw it }
            return object : GamePlatformEnginePort.Session {
                override fun applyCode(code: GamePlatformCode) { appliedCodes += code }
                override fun destroy() { destroyed++ }
            }
        }

        override suspend fun loadGame(params: GamePlatformLaunchParams, code: GamePlatformCode) {
            loads++
            loadFailure?.let { throw it }
        }

        override fun shutdown() { shutdowns++ }
    }

    private class Recorder : GamePlatformHostCoordinator.Listener {
        val states = mutableListOf<GamePlatformHostCoordinator.State>()
        val failures = mutableListOf<String?>()
        val errors = mutableListOf<String>()
        override fun onErrorReport(report: GamePlatformErrorReport) {}
        override fun onLoadingState(state: GamePlatformLoadingState) {}
        override fun onStopped(reason: String?) {}
        override fun onStateChanged(state: GamePlatformHostCoordinator.State) { states += state }
        override fun onFailed(reason: String?, report: GamePlatformErrorReport?) { failures += reason }
        override fun onError(code: String) { errors += code }
        override fun onGameViewLayoutChanged(resultJson: String) {}
    }

    private fun host(engine: FakeEngine, recorder: Recorder, user: () -> String = { "u1" }, fetches: MutableList<String>) =
        GamePlatformHostCoordinator(
            ownerScope = CoroutineScope(SupervisorJob() + Dispatchers.Unconfined),
            engine = engine,
            codes = object : GamePlatformCodeRemotePort {
                override suspend fun fetchCode(params: GamePlatformLaunchParams): GamePlatformCode {
                    fetches += params.roomId
                    return GamePlatformCode("code-${fetches.size}", appKey)
                }
            },
            currentUserId = user,
            listener = recorder,
            previousRelease = null,
            awaitOtherEngineRelease = {}
        )

    @Test
    fun aLaunchConnectsAndTheSdkReadyAppliesAFreshCode() {
        val engine = FakeEngine()
        val recorder = Recorder()
        val fetches = mutableListOf<String>()
        val host = host(engine, recorder, fetches = fetches)

        host.start(params)
        assertEquals(1, engine.loads)
        val sdk = engine.listener!!
        sdk.onStarted()
        assertEquals(GamePlatformHostCoordinator.State.CONNECTED, recorder.states.last())

        sdk.onReady()
        assertEquals(listOf("r1", "r1"), fetches)
        assertEquals(1, engine.appliedCodes.size)
        assertTrue(recorder.states.contains(GamePlatformHostCoordinator.State.NEEDS_AUTHENTICATION))

        // The stop retires the session; its release completes only once the SDK has finished.
        host.stop()
        assertEquals(1, engine.destroyed)
        val barrier = host.takeReleaseBarrier()
        assertFalse(barrier.isCompleted)
        val shutdowns = engine.shutdowns
        sdk.onFinished()
        assertTrue(barrier.isCompleted)
        assertEquals(shutdowns + 1, engine.shutdowns)
        assertEquals(GamePlatformHostCoordinator.State.CLOSED, recorder.states.last())
    }

    @Test
    fun failuresCloseTheHostWithTheirReason() {
        // An SDK step that fails is reported with its operation and code.
        val failing = FakeEngine(GamePlatformSdkFailure(operation = "CORE", code = 2013))
        val recorder = Recorder()
        host(failing, recorder, fetches = mutableListOf()).start(params)
        assertEquals(listOf<String?>("SDK_CORE_2013"), recorder.failures)
        assertEquals(GamePlatformHostCoordinator.State.CLOSED, recorder.states.last())

        // A launch for another account fails before any code is asked for.
        val otherUser = Recorder()
        val fetches = mutableListOf<String>()
        val engine = FakeEngine()
        host(engine, otherUser, user = { "u2" }, fetches = fetches).start(params)
        assertEquals(listOf<String?>("ACCOUNT_CHANGED"), otherUser.failures)
        assertTrue(fetches.isEmpty())
        assertEquals(0, engine.loads)

        // The SDK reporting a failed session state fails the launch.
        val sessionFails = Recorder()
        val engine2 = FakeEngine()
        host(engine2, sessionFails, fetches = mutableListOf()).start(params)
        engine2.listener!!.onStateChanged("failed")
        assertEquals(listOf<String?>("SDK_SESSION_FAILED"), sessionFails.failures)
        assertEquals(1, engine2.destroyed)
    }

    @Test
    fun aSessionThatFailedToStartIsReleasedSoTheHostStartsAgain() {
        val engine = FakeEngine(startFailure = IllegalStateException("no session"))
        val recorder = Recorder()
        val host = host(engine, recorder, fetches = mutableListOf())
        host.start(params)
        assertEquals(listOf<String?>("GAME_START_FAILED"), recorder.failures)
        // No SDK session means no onFinished: the release completes at once, and the next start goes on.
        assertTrue(host.takeReleaseBarrier().isCompleted)

        host.start(params)
        assertEquals(2, engine.loads)
    }
}
