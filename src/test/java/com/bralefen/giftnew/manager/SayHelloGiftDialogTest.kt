package com.bralefen.giftnew.manager

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bralefen.R
import com.bralefen.base.BaseApplication
import com.bralefen.bean.AuchorBean
import com.bralefen.detail.gift.GiftItemView
import com.bralefen.detail.gift.model.GiftModel
import com.bralefen.giftnew.GiftViewPlatFromState
import com.bralefen.newimchat.newsyahello.NewSayHelloGiftDialog
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import java.io.File
import java.nio.file.Files
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The say-hello gift dialog: its gift view lists the server's gifts, and a picked gift goes to the say-hello listener. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SayHelloGiftDialogTest {

    companion object {
        private lateinit var backend: BackendStandIn
        private lateinit var data: File

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            data = Files.createTempDirectory("backend").toFile()
            File(data, "Gift/GIFT_LIST.json").apply { parentFile!!.mkdirs() }.writeText(
                """{"errno":0,"errmsg":"","data":{"version":"3","category":[
                     {"category_id":"c1","name":"打招呼","gift":["g1","g2"]}],
                "gifts":[{"giftid":"g1","giftname":"heart","amount":1,"property":{"desctop":"比心","desc":"1豆"}},
                         {"giftid":"g2","giftname":"flower","amount":5,"property":{"desctop":"鲜花","desc":"5豆"}}]}}""")
            backend = TestBackend.start(data)
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() {
            TestBackend.stop(backend)
        }
    }

    @Before
    fun context() = BaseApplication.init(RuntimeEnvironment.getApplication())

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun cells(view: View): List<GiftItemView> = when (view) {
        is GiftItemView -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { cells(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun shownCells(root: View): List<GiftItemView> {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.AT_MOST))
        root.layout(0, 0, 1080, root.measuredHeight)
        idle()
        return cells(root)
    }

    @Test
    fun pickedGiftGoesToTheSayHelloListener() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val picked = mutableListOf<String>()
        val dialog = NewSayHelloGiftDialog(activity)
        dialog.setListenerAnchor({ gift: GiftModel -> picked.add(gift.giftid) }, AuchorBean().apply { uid = "u7" })
        dialog.show()
        try {
            val root = dialog.window!!.decorView
            var tries = 0
            while (shownCells(root).isEmpty() && tries++ < 500) {
                Thread.sleep(10)
            }
            assertEquals(GiftViewPlatFromState.PLATFORM_SAY_HELLO, GiftViewPlatFromState.platform)
            val cells = shownCells(root)
            assertEquals(listOf("比心", "鲜花"), cells.map { it.findViewById<TextView>(R.id.tv_gift_name).text.toString() })

            cells[1].performClick()
            idle()
            assertEquals(listOf("g2"), picked)
        } finally {
            dialog.dismiss()
        }
        assertEquals(GiftViewPlatFromState.PLATFORM_LIVE, GiftViewPlatFromState.platform)
    }
}
