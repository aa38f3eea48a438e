package com.bralefen.detail.refactor.livefeature.proom.collectionnew

import android.app.Application
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.bralefen.R
import com.bralefen.base.BaseApplication
import com.bralefen.bean.feed.BaseFeed
import com.bralefen.bean.feed.VoiceAnchorFeed
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import com.bralefen.user.UserUtilsLite
import java.io.File
import java.nio.file.Files
import org.json.JSONObject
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

/** The voice-anchor card of the followed-rooms list shows its anchors and follows one from its row. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class VoiceAnchorViewTest {

    companion object {
        private lateinit var backend: BackendStandIn

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            val data = Files.createTempDirectory("backend").toFile()
            File(data, "USER/FOLLOW.json").apply { parentFile!!.mkdirs() }
                .writeText("""{"errno":0,"errmsg":"","data":{}}""")
            backend = TestBackend.start(data)
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() {
            TestBackend.stop(backend)
        }
    }

    private val card = JSONObject(
        """{"type":26,"name":"声音主播","text":"去听更多","url":"https://example.invalid/more","followCount":1,"recommends":[""" +
            """{"uid":"11","display_uid":"1011","record_content":"晚上好","record_star":12,"living":true,"liveid":"L1","followed":true},""" +
            """{"uid":"12","display_uid":"1012","record_content":"你好","record_star":3,"living":false}]}"""
    )

    private fun bound(listener: VoiceAnchorView.Listener? = null): VoiceAnchorView {
        BaseApplication.init(RuntimeEnvironment.getApplication())
        RuntimeEnvironment.getApplication().getSharedPreferences(UserUtilsLite.PREFS, 0).edit()
            .putString(UserUtilsLite.KEY_UID, "9").putString(UserUtilsLite.KEY_TOKEN, "t1").commit()
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val view = VoiceAnchorView(activity)
        listener?.let { view.setListener(it) }
        activity.findViewById<ViewGroup>(android.R.id.content).addView(view)
        val feed = BaseFeed.fromJSON(card) as VoiceAnchorFeed
        view.bind(feed, 0)
        shadowOf(Looper.getMainLooper()).idle()
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
        view.layout(0, 0, 1080, view.measuredHeight)
        return view
    }

    private fun row(view: VoiceAnchorView, i: Int) = view.getRecyclerView()!!.getChildAt(i)

    @Test
    fun cardShowsItsAnchorsAndTheLiveOneReportsItsLive() {
        val exposed = mutableListOf<String?>()
        val view = bound(object : VoiceAnchorView.Listener {
            override fun onExposure(uid: String?, v: View, exposurePosition: Int) {
                exposed.add("$uid@$exposurePosition")
            }
        })
        assertEquals("声音主播", view.findViewById<TextView>(R.id.voice_anchor_name).text.toString())
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.voice_anchor_text).visibility)
        val recycler: RecyclerView = view.getRecyclerView()!!
        assertEquals(2, recycler.childCount)

        val live = row(view, 0)
        assertEquals("主播ID: 1011", live.findViewById<TextView>(R.id.e70).text.toString())
        assertTrue(live.findViewById<TextView>(R.id.Q80).text.toString().contains("直播中"))
        assertEquals(View.VISIBLE, live.findViewById<View>(R.id.H30).visibility)
        assertEquals("12", live.findViewById<TextView>(R.id.D60).text.toString())
        assertEquals("你好", row(view, 1).findViewById<TextView>(R.id.Q80).text.toString())

        live.performClick()
        row(view, 1).performClick()
        assertEquals(listOf("L1@0"), exposed)
    }

    @Test
    fun followFromARowSendsTheFollowAndSwapsTheButton() {
        val view = bound()
        val second = row(view, 1)
        assertEquals(View.VISIBLE, second.findViewById<View>(R.id.pp).visibility)
        second.findViewById<View>(R.id.pp).performClick()
        repeat(500) {
            if (second.findViewById<View>(R.id.H30).visibility == View.VISIBLE) return@repeat
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertEquals("uid=12", backend.requests().last { it.path == "/USER/FOLLOW" }.body)
        assertEquals(View.VISIBLE, second.findViewById<View>(R.id.H30).visibility)
        assertEquals(View.GONE, second.findViewById<View>(R.id.pp).visibility)
    }
}
