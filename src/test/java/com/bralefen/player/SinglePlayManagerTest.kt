package com.bralefen.player

import android.app.Application
import com.qihoo.livecloud.sdk.QHVCSdk
import com.qihoo.livecloud.sdk.QHVCSdkConfig
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * One player per stream: a watched sn gets its cached player back, a plain URL never is cached, and
 * the player leaves the cache only when the last scene holding it lets go.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SinglePlayManagerTest {

    private val manager = SinglePlayManager.getInstance()

    @Before
    fun initSdk() {
        // What the app's SDK helper does before a player is made (the helper is not in the build).
        QHVCSdk.getInstance().init(QHVCSdkConfig.Builder(RuntimeEnvironment.getApplication()).setAppId("YOUR_APP_ID").build())
    }

    @After
    fun restore() {
        SinglePlayManager.setCacheEnabled(true)
        manager.removeWatchSnPlayer("sn1")
    }

    @Test
    fun snPlayersAreSharedAndUrlsNeverCached() {
        val first = manager.getWatchSnPlayer("sn1")
        assertSame(first, manager.getWatchSnPlayer("sn1"))
        assertTrue(manager.containsWatchSnPlayer("sn1"))

        assertNotSame(manager.getWatchSnPlayer("HTTP://cdn/a.flv"), manager.getWatchSnPlayer("HTTP://cdn/a.flv"))
        assertFalse(manager.containsWatchSnPlayer("HTTP://cdn/a.flv"))

        SinglePlayManager.setCacheEnabled(false)
        assertFalse(manager.containsWatchSnPlayer("sn1"))
        assertNotSame(first, manager.getWatchSnPlayer("sn1"))
    }

    @Test
    fun playerStaysCachedUntilEveryScenesReleased() {
        val player = manager.getWatchSnPlayer("sn1")
        player.openStream(0, "sn1", "ch", "sign", null, 0, HashMap(), 1)
        player.openStream(0, "sn1", "ch", "sign", null, 0, HashMap(), 4)

        player.release(1, 0)
        assertTrue(manager.containsWatchSnPlayer("sn1"))
        player.release(4, 0)
        assertFalse(manager.containsWatchSnPlayer("sn1"))
    }
}
