package com.bralefen.video

import android.app.Application
import android.content.Intent
import android.os.Looper
import com.bralefen.detail.watch.DynamicWatch
import com.bralefen.detail.watch.dynamic.NewDynamicDetailFragment
import com.bralefen.standin.TestBackend
import com.bralefen.standin.TestLooper
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The video detail screen loads the dynamic of its relateid (FEED/DETAIL) and shows it in NewDynamicDetailFragment. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class VideoDetailActivityTest {

    @Test
    fun theScreenShowsTheLoadedDynamic() {
        val backend = TestBackend.start(File("src/test/resources/backend"))
        try {
            val intent = Intent(RuntimeEnvironment.getApplication(), VideoDetailActivity::class.java).putExtra("relateid", "v1")
            val activity = Robolectric.buildActivity(VideoDetailActivity::class.java, intent).setup().get()
            fun shown() = activity.supportFragmentManager.fragments.filterIsInstance<NewDynamicDetailFragment>().firstOrNull()
            repeat(500) {
                if (shown() == null) {
                    shadowOf(Looper.getMainLooper()).idle()
                    Thread.sleep(10)
                }
            }
            val watch = shown()!!.requireArguments().getParcelable<DynamicWatch>("key_args")!!
            assertEquals("v1" to "阿雅", watch.relateId to watch.authorNick)
            assertTrue(backend.requests().last { it.path == "/FEED/DETAIL" }.query.contains("relateid=v1"))
        } finally {
            TestBackend.stop(backend)
        }
    }

    @Test
    fun aRecreatedScreenKeepsOneDynamicInItsContainer() {
        val backend = TestBackend.start(File("src/test/resources/backend"))
        try {
            val intent = Intent(RuntimeEnvironment.getApplication(), VideoDetailActivity::class.java).putExtra("relateid", "v1")
            val controller = Robolectric.buildActivity(VideoDetailActivity::class.java, intent).setup()
            fun shown() = controller.get().supportFragmentManager.fragments.filterIsInstance<NewDynamicDetailFragment>()
            TestLooper.idleUntil { shown().isNotEmpty() }
            controller.recreate()
            TestLooper.idleUntil { backend.requests().count { it.path == "/FEED/DETAIL" } == 2 }
            TestLooper.idleUntil(50) { false }
            assertEquals(1, shown().size)
            assertTrue(shown()[0].isVisible)
        } finally {
            TestBackend.stop(backend)
        }
    }
}
