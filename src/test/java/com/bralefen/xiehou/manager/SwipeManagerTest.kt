package com.bralefen.xiehou.manager

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bralefen.MyApplication
import com.bralefen.base.BaseApplication
import com.bralefen.bean.AuchorBean
import com.bralefen.bean.feed.LiveFeed
import com.bralefen.dispatch.ActivityJumpCenter
import com.bralefen.nearby.xiehou.api.NearbyXiehouServices
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import com.qihoo.livecloud.sdk.QHVCSdk
import com.qihoo.livecloud.sdk.QHVCSdkConfig
import com.bralefen.views.common.ViewError
import com.bralefen.views.common.ViewLoading
import com.bralefen.xiehou.sei.SeiManager
import com.bralefen.xiehou.view.SwipeStack
import com.bralefen.xiehou.view.SwipeStackItemView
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

/** The meet stack loads its cards from the meet list and puts the first on top. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SwipeManagerTest {

    companion object {
        private lateinit var backend: BackendStandIn

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            val data = Files.createTempDirectory("backend").toFile()
            File(data, "meet/index.json").apply { parentFile!!.mkdirs() }.writeText(
                """{"errno":0,"errmsg":"","data":{"leftTimes":2,"feeds":[
                {"feed":{"relateid":"r1","sn":"s1"},"author":{"uid":"1","nickname":"小红"},"relay":{"usign":"u"}},
                {"feed":{"relateid":"r2","sn":"s2"},"author":{"uid":"2","nickname":"小蓝"},"relay":{"usign":"u"}}]}}"""
            )
            backend = TestBackend.start(data)
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() {
            TestBackend.stop(backend)
        }
    }

    @Test
    fun startLoadsTheCardsWithTheFirstOnTop() {
        BaseApplication.init(RuntimeEnvironment.getApplication())
        QHVCSdk.getInstance().init(QHVCSdkConfig.Builder(RuntimeEnvironment.getApplication()).setAppId("YOUR_APP_ID").build())
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val stack = SwipeStack(activity)
        val content = View(activity)
        val loading = ViewLoading(activity)
        val manager = SwipeManager(activity)
        manager.setContentView(content)
        manager.setSwipeStack(stack)
        manager.setLoadingView(loading)
        manager.setErrorView(ViewError(activity))
        manager.setTipView(TextView(activity))
        manager.setLikeView(ImageView(activity))
        manager.setDislikeView(ImageView(activity))
        manager.start()
        repeat(500) {
            if (stack.childCount == 0) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(10)
            }
        }
        assertTrue(backend.requests().any { it.path.endsWith("/meet/index") && it.query?.contains("gender=0") == true })
        assertEquals(2, stack.childCount)
        assertEquals("小红", (stack.getChildAt(1) as SwipeStackItemView).nameView.text.toString())
        assertEquals(View.GONE, loading.visibility)
        manager.destroy()
        // A stream's SEI message that comes after the card's player went down changes nothing.
        SeiManager.getInstance().onSeiData("""{"type":1,"data":{"st":1,"bg":""}}""".toByteArray())
    }

    /** The app registers the meet stack's navigation at start: a card's live feed opens its room, which counts as the stack's. */
    @Test
    @Config(application = MyApplication::class)
    fun theAppsMeetNavigationOpensTheCardsRoom() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val feed = LiveFeed().apply { relateid = "r1"; author = AuchorBean().apply { uid = "1" } }
        NearbyXiehouServices.getNavigationService().navigate(feed, activity, "meet_enter", "nearby", 0, "nearby_xiehou", "")
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(ActivityJumpCenter::class.java.name, started.component!!.className)
        assertEquals("r1", started.getStringExtra(ActivityJumpCenter.EXTRA_RELATE_ID))
        assertTrue(NearbyXiehouServices.getEntryService().isRelated("r1"))
    }
}
