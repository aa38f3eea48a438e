package com.bralefen.expansionwall

import android.app.Application
import android.os.Looper
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.bralefen.R
import com.bralefen.base.BaseApplication
import com.bralefen.expansionwall.fragment.ExpansionWallListFragment
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import java.io.File
import java.nio.file.Files
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The expansion wall asks ExpansionWall/FeedList for its first page: the declarations fill the
 * list, and the user's own declaration takes the place of the loading layout at the top.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ExpansionWallListFragmentTest {

    companion object {
        private lateinit var backend: BackendStandIn

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            val data = Files.createTempDirectory("backend").toFile()
            File(data, "ExpansionWall/FeedList.json").apply { parentFile!!.mkdirs() }.writeText(
                """{"errno":0,"errmsg":"","time":0,"data":{"more":false,"offset":2,
                  "my_declaration":{"uid":5,"id":50,"category_id":3,"nickname":"Me","content":"Hi all"},
                  "list":[{"uid":7,"id":70,"nickname":"Ann","content":"Let's talk"},
                          {"uid":8,"id":80,"nickname":"Bo","content":"Music"}]}}""")
            backend = TestBackend.start(data)
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() {
            TestBackend.stop(backend)
        }
    }

    @Test
    fun firstPageFillsTheListAndShowsTheOwnDeclaration() {
        BaseApplication.init(RuntimeEnvironment.getApplication())
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        val fragment = ExpansionWallListFragment.newInstance()
        controller.get().supportFragmentManager.beginTransaction()
            .add(android.R.id.content, fragment).commitNow()
        repeat(500) {
            if ((fragment.getAdapter()?.getDataCount() ?: 0) < 2) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(10)
            }
        }
        assertEquals(2, fragment.getAdapter()!!.getDataCount())
        assertEquals(View.VISIBLE, fragment.requireView().findViewById<View>(R.id.compose_view).visibility)
        assertEquals(View.GONE, fragment.requireView().findViewById<View>(R.id.loading_layout).visibility)
        controller.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun aViewMadeAgainShowsTheListAgain() {
        BaseApplication.init(RuntimeEnvironment.getApplication())
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        val fragment = ExpansionWallListFragment.newInstance()
        val manager = controller.get().supportFragmentManager
        manager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        manager.beginTransaction().detach(fragment).commitNow()
        manager.beginTransaction().attach(fragment).commitNow()
        repeat(500) {
            if ((fragment.getAdapter()?.getDataCount() ?: 0) < 2) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(10)
            }
        }
        assertEquals(2, fragment.getAdapter()!!.getDataCount())
        controller.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idle()
    }
}
