package com.bralefen.detail.gift.views

import android.app.Application
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.bralefen.R
import com.bralefen.base.BaseApplication
import com.bralefen.bean.AuchorBean
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import com.bralefen.user.UserUtilsLite
import com.facebook.drawee.backends.pipeline.Fresco
import com.prinono.zego.bean.LinkPkGetPkInfoBean.ContextBean.PkinfoBean
import java.io.File
import java.nio.file.Files
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The gift panel's PK receiver row: the room's anchor is picked, and following the picked one reaches the server. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class GiftAuthorListViewTest {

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

    @Before
    fun setUp() {
        BaseApplication.init(RuntimeEnvironment.getApplication())
        if (!Fresco.hasBeenInitialized()) Fresco.initialize(RuntimeEnvironment.getApplication())
        RuntimeEnvironment.getApplication().getSharedPreferences(UserUtilsLite.PREFS, 0).edit()
            .putString(UserUtilsLite.KEY_UID, "9").putString(UserUtilsLite.KEY_TOKEN, "t1").commit()
    }

    private fun player(uid: String, no: Int, name: String) = PkinfoBean().apply {
        this.uid = uid
        liveid = "live$uid"
        this.no = no
        auchorBean = AuchorBean().apply {
            this.uid = uid
            nickname = name
        }
    }

    @Test
    fun roomAnchorIsPickedAndFollowingItReachesTheServer() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val view = GiftAuthorListView(activity, Robolectric.buildAttributeSet().build())
        val first = player("42", 1, "Ann")
        val second = player("43", 2, "Bob")
        val picked = mutableListOf<PkinfoBean>()
        val details = mutableListOf<AuchorBean?>()
        view.mCallBack = object : GiftAuthorListView.CallBack {
            override fun onSelected(pkinfoBean: PkinfoBean) {
                picked.add(pkinfoBean)
            }

            override fun onShowDetail(auchorBean: AuchorBean?) {
                details.add(auchorBean)
            }
        }

        view.setAuthorList(listOf(first, second), first.auchorBean)
        // The list is copied, so the beans are the ones handed in.
        assertTrue(first.selected)
        assertSame(first, picked.single())
        assertTrue(view.hasSelectedIcon())
        val sendTo = view.findViewById<TextView>(R.id.pk_select_text)
        assertEquals(View.VISIBLE, sendTo.visibility)
        assertEquals("送给  Ann", sendTo.text.toString())
        assertEquals(View.GONE, view.findViewById<View>(R.id.pk_select_text2).visibility)

        view.findViewById<View>(R.id.pk_detail).performClick()
        assertSame(first.auchorBean, details.single())

        val follow = view.findViewById<View>(R.id.pk_follow)
        assertEquals(View.VISIBLE, follow.visibility)
        follow.performClick()
        repeat(500) {
            if (first.followed) return@repeat
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertEquals("uid=42&liveid=live42", backend.requests().last { it.path == "/USER/FOLLOW" }.body)
        assertTrue(first.followed)
        assertEquals(View.GONE, follow.visibility)
    }
}
