package com.bralefen.staggeredfeed.sub.audio.bandstand

import android.app.Activity
import android.widget.FrameLayout
import com.bralefen.bean.AuchorBean
import com.bralefen.bean.feed.BandstandItemLiveFeed
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import com.bralefen.standin.TestLooper.idleUntil
import java.nio.file.Files
import org.junit.AfterClass
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The bandstand strip's radio hosts: each row asks for its host's avatar. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class BandstandFMAdapterTest {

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
    fun aBoundRowLoadsItsHostsAvatar() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val parent = FrameLayout(activity)
        activity.setContentView(parent)
        val host = BandstandItemLiveFeed().apply {
            author = AuchorBean().apply { nickname = "小明"; avatar = backend.url() + "/avatar/u1.png" }
        }
        val adapter = BandstandFMAdapter(activity, listOf(host), null)
        val holder = adapter.onCreateViewHolder(parent, 0)
        parent.addView(holder.itemView)

        adapter.onBindViewHolder(holder, 0)
        idleUntil { backend.requests().any { it.path == "/avatar/u1.png" } }

        assertTrue(backend.requests().toString(), backend.requests().any { it.path == "/avatar/u1.png" })
    }
}
