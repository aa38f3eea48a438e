package com.bralefen.giftnew

import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import com.bralefen.R
import com.bralefen.base.BaseApplication
import com.bralefen.detail.gift.GiftItemView
import com.bralefen.detail.gift.GiftManagerCache
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import java.io.File
import java.nio.file.Files
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** The room's gift panel dialog: it opens over its host with the room's gifts and closes on a tap outside the panel. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DialogGiftPanelFragmentTest {

    companion object {
        private lateinit var backend: BackendStandIn

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            val data = Files.createTempDirectory("backend").toFile()
            File(data, "Gift/GIFT_LIST.json").apply { parentFile!!.mkdirs() }.writeText(
                """{"errno":0,"errmsg":"","data":{"version":"3","category":[{"category_id":"c1","name":"热门","gift":["g1","g2"]}],
                "gifts":[{"giftid":"g1","giftname":"比心","amount":1},{"giftid":"g2","giftname":"鲜花","amount":5}]}}""")
            backend = TestBackend.start(data)
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() = TestBackend.stop(backend)
    }

    @After
    fun dropGiftLists() = GiftManagerCache.getInstance().clearCache()

    private fun cells(view: View): List<GiftItemView> = when (view) {
        is GiftItemView -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { cells(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun panelOpensWithTheRoomsGiftsAndClosesOnATapOutside() {
        BaseApplication.init(RuntimeEnvironment.getApplication())
        val intent = Intent(RuntimeEnvironment.getApplication(), GiftPanelHost::class.java).putExtra("author", "a1")
        val host = Robolectric.buildActivity(GiftPanelHost::class.java, intent).setup().get()
        val dialog = ShadowDialog.getLatestDialog()
        val root = dialog.window!!.decorView
        var tries = 0
        while (cells(root).isEmpty() && tries++ < 300) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
            root.layout(0, 0, 1080, 1920)
        }
        assertEquals(listOf("g1", "g2"), cells(root).map { it.giftModel?.giftid })

        root.findViewById<View>(R.id.click_area).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(dialog.isShowing)
        assertEquals(1, host.dismissed)
    }
}
