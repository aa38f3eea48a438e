package com.bralefen.profile.watchhistory

import android.app.Application
import android.view.View
import com.bralefen.R
import com.bralefen.base.BaseApplication
import com.bralefen.profile.watchhistory.helper.WatchedDynamicManager
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import com.bralefen.standin.TestLooper.idleUntil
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
import org.robolectric.annotation.Config

/**
 * The watch history page lists the dynamics watched on this device: with none, it says so; with
 * some, it asks MAP/FEEDS_BY_RELATE_IDS for them.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MyWatchedDynamicFragmentTest {

    companion object {
        private lateinit var backend: BackendStandIn

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            backend = TestBackend.start(Files.createTempDirectory("backend").toFile())
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() {
            TestBackend.stop(backend)
        }
    }

    @Test
    fun nothingWatchedShowsTheEmptyNoteAndWatchedOnesAreAskedFor() {
        BaseApplication.init(RuntimeEnvironment.getApplication())
        WatchedDynamicManager.getInstance().clear()
        val empty = Robolectric.buildActivity(MyWatchHistoryActivity::class.java).setup()
        val note = empty.get().findViewById<View>(R.id.pe)
        idleUntil { note.visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, note.visibility)
        assertEquals(View.GONE, empty.get().findViewById<View>(R.id.zR).visibility)
        empty.pause().stop().destroy()

        WatchedDynamicManager.getInstance().addWatched("d42")
        val page = Robolectric.buildActivity(MyWatchHistoryActivity::class.java).setup()
        fun askedFor() = backend.requests().any { it.path == "/MAP/FEEDS_BY_RELATE_IDS" && it.query?.contains("relateids=d42") == true }
        idleUntil { askedFor() }
        assertTrue(askedFor())
        page.pause().stop().destroy()
    }
}
