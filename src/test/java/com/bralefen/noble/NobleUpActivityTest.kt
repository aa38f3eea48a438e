package com.bralefen.noble

import android.os.Looper
import android.view.View
import android.widget.TextView
import com.bralefen.R
import com.bralefen.main.MainActivity
import com.bralefen.manager.EventBusManager
import com.bralefen.noble.activity.NobleUpActivity
import com.bralefen.noble.view.NobleDialogView
import com.bralefen.push.bean.PushNobleBean
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * A noble upgrade push reaches the main screen, whose pop manager opens NobleUpActivity once the
 * upgrade video is in the resource folder; the screen shows the push's noble.
 */
@RunWith(RobolectricTestRunner::class)
class NobleUpActivityTest {
    private val url = "https://res.example/noble_up_5.mp4"

    @After
    fun reset() {
        File(VipAndNoblePopManager.getResPath(url)).delete()
        File(VipAndNoblePopManager.getJpgPath(url)).delete()
        NobleManager.getInstance().setNobleInfo(null)
        VipAndNoblePopManager.nobleUpShowing.set(false)
    }

    @Test
    fun aNoblePushOnTheMainScreenOpensTheUpgradeScreenWithItsNoble() {
        File(VipAndNoblePopManager.getResPath(url)).writeBytes(byteArrayOf(0))
        File(VipAndNoblePopManager.getJpgPath(url)).writeBytes(byteArrayOf(0))
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        val push = PushNobleBean().apply {
            noble_config = PushNobleBean.NobleConfig().apply { level = 5; name = "公爵" }
            noble_up_res = PushNobleBean.NobleUpRes().apply { res_url = url }
        }
        EventBusManager.getInstance().getEventBus().post(push)
        shadowOf(Looper.getMainLooper()).idle()

        val intent = shadowOf(main.get()).nextStartedActivity
        assertEquals(NobleUpActivity::class.java.name, intent.component!!.className)
        val noble = Robolectric.buildActivity(NobleUpActivity::class.java, intent).setup()
        val dialog = noble.get().findViewById<NobleDialogView>(R.id.noble_up_dialog)
        val texts = (0 until dialog.childCount).map { (dialog.getChildAt(it) as TextView).text.toString() }
        assertEquals(listOf("公爵", "Lv.5"), texts)
        assertEquals(5, NobleManager.getInstance().nobleInfo.noble_config.level)
        assertTrue(VipAndNoblePopManager.nobleUpShowing.get())

        noble.get().findViewById<View>(R.id.noble_up_close).performClick()
        assertTrue(noble.get().isFinishing)
        noble.pause().stop().destroy()
        main.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idle()
    }
}
