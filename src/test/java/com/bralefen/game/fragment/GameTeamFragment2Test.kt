package com.bralefen.game.fragment

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.bralefen.base.BaseApplication
import com.bralefen.bean.hjfeedcategory.HjFeedCategoryItemSub
import com.bralefen.game.viewmodel.GameTeamViewModel2
import com.bralefen.home.InjectHelper
import com.bralefen.main.feed.RecyclerListViewWrapper
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import com.bralefen.user.UserUtilsLite
import java.io.File
import java.nio.file.Files
import kotlinx.coroutines.flow.MutableStateFlow
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The home's game team sub shows the team list: the two header cards and a row for each anchor of feeds/GameTeamFeed. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class GameTeamFragment2Test {

    companion object {
        private lateinit var backend: BackendStandIn

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            val data = Files.createTempDirectory("backend").toFile()
            File(data, "feeds").mkdirs()
            File(data, "feeds/GameTeamFeed.json").writeText(
                """{"errno":0,"errmsg":"","data":{"order_list_scheme":"","anchor_list":{"gender":"","total":2,"offset":2,"more":false,
                   "games":[],"prices":["10"],"list":[
                   {"type":51,"uid":7,"nickname":"小鹿","gender":"F","is_online":true,"is_live":false},
                   {"type":51,"uid":8,"nickname":"阿泽","gender":"M","is_online":false,"is_live":false}]}}}""")
            backend = TestBackend.start(data)
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() {
            TestBackend.stop(backend)
        }
    }

    private fun texts(view: View): List<String> = when (view) {
        is RootForTest -> {
            val out = ArrayList<String>()
            fun walk(n: SemanticsNode) { n.config.getOrNull(SemanticsProperties.Text)?.forEach { out.add(it.text) }; n.children.forEach(::walk) }
            walk(view.semanticsOwner.unmergedRootSemanticsNode)
            out
        }
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun theGameTeamSubListsTheAnchorsOfTheFeed() {
        BaseApplication.init(androidx.test.core.app.ApplicationProvider.getApplicationContext())
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        val activity = controller.get()
        val sub = HjFeedCategoryItemSub(null, "组队", "game_team", HjFeedCategoryItemSub.SUB_TYPE_GAME_TEAM, 1)
        val fragment = InjectHelper.homeInterface()!!.createPage(sub, 0, MutableStateFlow(0))
        assertTrue(fragment is GameTeamFragment2)
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val wrapper = fragment.requireView().findViewById<RecyclerListViewWrapper<*, *>>(com.bralefen.staggeredfeed.R.id.recycler_wrapper)
        repeat(500) {
            if ((wrapper.adapter?.dataCount ?: 0) < 4) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(10)
            }
        }
        assertEquals(4, wrapper.adapter!!.dataCount)
        val list = wrapper.recyclerView
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 6000)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(texts(list).toString(), texts(list).containsAll(listOf("小鹿", "阿泽")))
        controller.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Offline, a tap on a voice clip that is not on the phone only says so: the clip does not become the playing one. */
    @Test
    fun anOfflineTapOnAVoiceClipLeavesItNotPlaying() {
        val app = androidx.test.core.app.ApplicationProvider.getApplicationContext<Application>()
        BaseApplication.init(app)
        app.getSharedPreferences(UserUtilsLite.PREFS, 0).edit()
            .putString(UserUtilsLite.KEY_UID, "9").putString(UserUtilsLite.KEY_TOKEN, "t").commit()
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        val activity = controller.get()
        val sub = HjFeedCategoryItemSub(null, "组队", "game_team", HjFeedCategoryItemSub.SUB_TYPE_GAME_TEAM, 1)
        val fragment = InjectHelper.homeInterface()!!.createPage(sub, 0, MutableStateFlow(0)) as GameTeamFragment2
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        shadowOf(activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)

        fragment.onUrlClick("https://voice.example/clip.m4a")
        assertEquals("", ViewModelProvider(fragment)[GameTeamViewModel2::class.java].currentUrl.value)
        controller.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idle()
    }
}
