package com.bralefen.base.rn.calculator

import android.app.Application
import com.bralefen.musicplayer.api.MusicCommand
import com.bralefen.musicplayerhost.LivingMusicCommandCenter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The RN page's ktv calls reach the live room as music commands; incomplete ones are dropped. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RNKtvTest {

    @Test
    fun musicCallsBecomeRoomCommands() {
        val received = mutableListOf<MusicCommand>()
        val scope = CoroutineScope(Dispatchers.Unconfined)
        scope.launch { LivingMusicCommandCenter.getCommandFlow().collect { received.add(it) } }

        val ktv = RNKtv()
        ktv.callMethod("ktv", """{"module":"music","action":"seek","params":"{\"value\":12}"}""", null)
        // A seek without its value and a call for another module are ignored.
        ktv.callMethod("ktv", """{"module":"music","action":"seek","params":"{}"}""", null)
        ktv.callMethod("ktv", """{"module":"game","action":"pause"}""", null)
        ktv.callMethod("ktv", """{"module":"music","action":"pause"}""", null)
        ktv.callMethod("ktv", """{"module":"music","action":"pause"}""", null)
        scope.cancel()

        assertEquals(
            listOf(MusicCommand.Seek(12_000L), MusicCommand.Pause, MusicCommand.Pause),
            received
        )
    }
}
