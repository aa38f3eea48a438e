package com.bralefen.search.user

import android.app.Application
import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import com.bralefen.R
import com.bralefen.base.BaseApplication
import com.bralefen.imchat.ImTestStore
import com.bralefen.imchat.ui.ImChatDialog
import com.bralefen.search.fragment.SearchUserViewHolder
import com.bralefen.standin.BackendStandIn
import com.facebook.drawee.backends.pipeline.Fresco
import com.bralefen.standin.TestBackend
import java.io.File
import java.nio.file.Files
import java.time.Duration
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The search-by-id dialog: an id asks SEARCH/SEARCH_URL, the first user found is its row, a tap opens the chat. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SearchUserDialogFragmentTest {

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

    private var opened: ActivityController<FragmentActivity>? = null

    @Before
    fun giveTheAppItsContext() {
        // the chat view keeps the chatting uid in the app's preferences shows Fresco images and reads the IM store
        BaseApplication.init(RuntimeEnvironment.getApplication())
        if (!Fresco.hasBeenInitialized()) Fresco.initialize(RuntimeEnvironment.getApplication())
        ImTestStore.freshDatabase(RuntimeEnvironment.getApplication())
    }

    @After
    fun close() {
        opened?.pause()?.stop()?.destroy()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun answer(json: String) =
        File(data, "SEARCH/SEARCH_URL.json").apply { parentFile!!.mkdirs() }.writeText(json)

    private fun waitFor(done: () -> Boolean) = repeat(500) {
        if (!done()) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    private fun search(id: String): SearchUserDialogFragment {
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        opened = controller
        val fragment = SearchUserDialogFragment.newInstance()
        fragment.show(controller.get().supportFragmentManager, "search_user")
        shadowOf(Looper.getMainLooper()).idle()
        val input = fragment.requireView().findViewById<EditText>(R.id.search_input)
        input.setText(id)
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        return fragment
    }

    @Test
    fun anIdShowsTheUserFound_aTapOpensTheChat() {
        answer("""{"errno":0,"errmsg":"","data":{"users":[{"uid":"51","nickname":"Ann","followers":7},{"uid":"52","nickname":"Bo"}]}}""")
        val fragment = search("8888")
        val row = fragment.requireView().findViewById<View>(R.id.search_user_layout)
        assertEquals(View.GONE, row.visibility)
        waitFor { row.visibility == View.VISIBLE }

        val holder = SearchUserViewHolder(row, false)
        assertEquals("Ann", holder.nameView.text.toString())
        assertEquals("私信", holder.followView.text.toString())
        val body = backend.requests().last { it.path == "/SEARCH/SEARCH_URL" }.body.split("&")
        assertTrue(body.containsAll(listOf("keyword=8888", "exactlyUid=1", "live=0")))

        row.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
        assertTrue(ShadowDialog.getLatestDialog() is ImChatDialog)
        assertFalse(fragment.isAdded)
    }

    @Test
    fun noUserOrAFailureIsToldInAToast() {
        answer("""{"errno":0,"errmsg":"","data":{"users":[]}}""")
        val fragment = search("1")
        waitFor { ShadowToast.getTextOfLatestToast() == "没有找到该用户" }
        assertEquals("没有找到该用户", ShadowToast.getTextOfLatestToast())
        assertEquals(View.GONE, fragment.requireView().findViewById<View>(R.id.search_user_layout).visibility)

        answer("""{"errno":1001,"errmsg":"用户不存在","data":{}}""")
        fragment.requireView().findViewById<EditText>(R.id.search_input).onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        waitFor { ShadowToast.getTextOfLatestToast() == "用户不存在" }
        assertEquals("用户不存在", ShadowToast.getTextOfLatestToast())
    }
}
