package com.bralefen.profile.watchhistory

import android.app.Application
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bralefen.base.BaseApplication
import com.bralefen.feeds.watchhistory.MyLikeDynamicView
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The watch history page's 赞过 tab lists the liked dynamics of favorite/myFavorites. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MyWatchHistoryLikedTest {

    private fun cells(view: View): List<MyLikeDynamicView> = when (view) {
        is MyLikeDynamicView -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { cells(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun tab(view: View, text: String): View? = when {
        view is TextView && view.text == text -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { tab(view.getChildAt(it), text) }
        else -> null
    }

    @Test
    fun likedTabListsTheLikedDynamics() {
        val backend: BackendStandIn = TestBackend.start(File("src/test/resources/backend"))
        try {
            BaseApplication.init(RuntimeEnvironment.getApplication())
            val page = Robolectric.buildActivity(MyWatchHistoryActivity::class.java).setup().get()
            val root = page.window.decorView
            tab(root, "赞过")!!.performClick()
            repeat(300) {
                if (cells(root).size < 2) {
                    shadowOf(Looper.getMainLooper()).idle()
                    Thread.sleep(10)
                }
            }
            assertEquals(2, cells(root).size)
        } finally {
            TestBackend.stop(backend)
        }
    }
}
