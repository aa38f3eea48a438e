package com.bralefen.knightgroup.fragment.anchor.search

import android.app.Application
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.bralefen.base.BaseApplication
import com.bralefen.knightgroup.R
import com.bralefen.knightgroup.fragment.anchor.top.KnightTopAnchorViewModel
import com.bralefen.knightgroup.fragment.anchor.top.TopAnchor
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import java.io.File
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The knight group's anchor search: a search lists the authors of Knight/Club/searchLoveAuthor in
 * the author tab, and adding one makes it a top anchor once KnightGroup/addTopAnchor accepts it;
 * with three top anchors a fourth is refused with the limit's message.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class KnightAnchorSearchFragmentTest {

    companion object {
        private lateinit var backend: BackendStandIn
        private lateinit var data: File

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            data = Files.createTempDirectory("backend").toFile()
            backend = TestBackend.start(data)
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() {
            TestBackend.stop(backend)
        }
    }

    private fun answer(path: String, body: String) {
        File(data, "$path.json").apply { parentFile!!.mkdirs() }.writeText(body)
    }

    private fun waitFor(condition: () -> Boolean) {
        for (i in 0 until 500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(10)
        }
    }

    @Test
    fun aSearchListsTheAuthorsAndAddingOneMakesItATopAnchor() {
        BaseApplication.init(RuntimeEnvironment.getApplication())
        answer("Knight/Club/searchLoveAuthor", """{"errno":0,"data":{"authorList":[
            {"type":"AUTHOR","liveId":"","avatar":"","name":"Star","id":"77"}],"publicRoomList":[]}}""")
        answer("KnightGroup/addTopAnchor", """{"errno":0,"data":{}}""")
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction()
            .add(android.R.id.content, KnightAnchorSearchFragment.newInstance()).commitNow()
        val provider = ViewModelProvider(activity.viewModelStore,
            ViewModelProvider.AndroidViewModelFactory.getInstance(activity.application))

        provider.get(KnightAnchorSearchViewModel::class.java).search2("Star")
        var list: RecyclerView? = null
        waitFor {
            list = activity.window.decorView.findViewById(R.id.rv_anchors)
            (list?.childCount ?: 0) > 0
        }
        val row = list!!.getChildAt(0)
        row.findViewById<android.view.View>(R.id.a).performClick()
        val topAnchors = provider.get(KnightTopAnchorViewModel::class.java)
        waitFor { topAnchors.getTopAnchors().value!!.isNotEmpty() }

        assertTrue(backend.requests().last { it.path == "/KnightGroup/addTopAnchor" }.body.contains("anchor_uid=77"))
        assertEquals(listOf(TopAnchor("77")), topAnchors.getTopAnchors().value)

        topAnchors.addAnchor(SealedAnchorSearch("", "B", false, "78"))
        topAnchors.addAnchor(SealedAnchorSearch("", "C", false, "79"))
        waitFor { topAnchors.getTopAnchors().value!!.size == 3 }
        val asked = backend.requests().count { it.path == "/KnightGroup/addTopAnchor" }
        list!!.getChildAt(0).findViewById<android.view.View>(R.id.a).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("最多只能添加3个心仪主播哦", org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
        assertEquals(asked, backend.requests().count { it.path == "/KnightGroup/addTopAnchor" })
    }

    @Test
    fun aViewBuiltAgainKeepsTheTwoTabs() {
        BaseApplication.init(RuntimeEnvironment.getApplication())
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = KnightAnchorSearchFragment.newInstance()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        activity.supportFragmentManager.beginTransaction().detach(fragment).commitNow()
        activity.supportFragmentManager.beginTransaction().attach(fragment).commitNow()

        assertEquals(2, fragment.requireView().findViewById<androidx.viewpager.widget.ViewPager>(R.id.W2).adapter!!.count)
    }

    @Test
    fun aTabRestoredAfterARotationKeepsItsTitleAndShowsItsResults() {
        BaseApplication.init(RuntimeEnvironment.getApplication())
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        controller.get().supportFragmentManager.beginTransaction().add(android.R.id.content,
            KnightAnchorSearchPagerTabFragment.newInstance("主播", AnchorSearchV2.TYPE_LOVE_AUCHOR_AUTHOR), "tab").commitNow()
        controller.recreate()
        val activity = controller.get()
        val tab = activity.supportFragmentManager.findFragmentByTag("tab") as KnightAnchorSearchPagerTabFragment
        ViewModelProvider(activity.viewModelStore, ViewModelProvider.AndroidViewModelFactory.getInstance(activity.application))
            .get(KnightAnchorSearchViewModel::class.java).getAuthorResults().value =
            listOf(AnchorSearchV2("AUTHOR", "", "", "Star", false, "77"))

        assertEquals("主播", tab.title)
        assertEquals(1, tab.requireView().findViewById<RecyclerView>(R.id.rv_anchors).adapter!!.itemCount)
    }

    @Test
    fun theUsersKnightGroupPageSearchesTheTypedKeywordAndAnEmptyResultShowsItsMessage() {
        BaseApplication.init(RuntimeEnvironment.getApplication())
        answer("Knight/Club/searchLoveAuthor", """{"errno":0,"data":{"authorList":[],"publicRoomList":[]}}""")
        val page = Robolectric.buildActivity(com.bralefen.knightgroup.activities.KnightGroupBelongsActivity::class.java).setup().get()
        page.findViewById<android.widget.EditText>(com.bralefen.R.id.knight_anchor_search_input).setText("Nobody")
        page.findViewById<android.view.View>(com.bralefen.R.id.knight_anchor_search_go).performClick()
        var empty: android.view.View? = null
        waitFor {
            empty = page.window.decorView.findViewById(R.id.empty_view)
            empty?.visibility == android.view.View.VISIBLE
        }

        assertEquals(android.view.View.VISIBLE, empty!!.visibility)
        assertEquals("没有找到相关主播", (empty as android.widget.TextView).text.toString())
        val sent = backend.requests().last { it.path == "/Knight/Club/searchLoveAuthor" }
        assertTrue(sent.toString(), ((sent.query ?: "") + sent.body).contains("Nobody"))
    }
}
