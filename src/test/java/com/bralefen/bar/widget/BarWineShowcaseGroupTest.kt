package com.bralefen.bar.widget

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.bralefen.bar.R
import com.bralefen.bar.bean.BarConfig
import com.bralefen.base.BaseApplication
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import com.bralefen.user.UserUtils
import com.bralefen.wallet.WalletManager
import java.io.File
import java.nio.file.Files
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** The bar's wine showcase: a wine dearer than the balance asks to recharge and sends nothing; a free one is drunk at once (Bar/SEND_WINE). */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BarWineShowcaseGroupTest {
    private var backend: BackendStandIn? = null
    private var group: BarWineShowcaseGroup? = null

    @After
    fun stop() {
        group?.setVisibility(View.GONE)
        backend?.let { TestBackend.stop(it) }
    }

    @Test
    fun aWineBeyondTheBalanceAsksToRechargeAndAFreeOneIsDrunk() {
        val data = Files.createTempDirectory("backend").toFile()
        File(data, "Bar/SEND_WINE.json").apply { parentFile!!.mkdirs() }
            .writeText("""{"errno":0,"errmsg":"","data":{}}""")
        val server = TestBackend.start(data).also { backend = it }
        BaseApplication.init(RuntimeEnvironment.getApplication())
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val room = FrameLayout(activity)
        room.addView(RecyclerView(activity).apply { id = R.id.bar_wine_showcase_rv })
        room.addView(View(activity).apply { id = R.id.preview_camera })
        room.addView(View(activity).apply { id = R.id.bar_fake_render_view })
        activity.setContentView(room)
        WalletManager.setBalance(UserUtils.getUserId(), 10)
        val wines = BarWineShowcaseGroup(room, object : BarWineShowcaseGroup.WineDrunkListener {
            override fun getSourceId() = "inv7"
            override fun onWineDrunk(wine: BarConfig.Wine) {}
        }, null).also { group = it }

        assertFalse(wines.drinkWine(BarConfig.Wine().apply { id = 3; bean = 50 }, BarWineShowcaseGroup.SELF_TYPE))
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertTrue(server.requests().none { it.path == "/Bar/SEND_WINE" })

        assertTrue(wines.drinkWine(BarConfig.Wine().apply { id = 4; bean = 0 }, BarWineShowcaseGroup.SELF_TYPE))
        var tries = 0
        while (server.requests().none { it.path == "/Bar/SEND_WINE" } && tries++ < 300) Thread.sleep(10)
        shadowOf(Looper.getMainLooper()).idle()
        val query = server.requests().first { it.path == "/Bar/SEND_WINE" }.query
        assertTrue(query, query.contains("wineid=4") && query.contains("invitedid=inv7") && query.contains("type=1"))
    }
}
