package com.bralefen.live.hard

import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.bralefen.R
import com.bralefen.bean.chat.PushLiveForbiddenExtBean
import com.bralefen.push.PushLiveForbiddenBean
import com.bralefen.user.UserUtilsLite
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** A live-forbidden push for the signed-in host opens the notice screen, which shows its texts. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LiveForbiddenManagerTest {

    private fun push(uid: String?) = PushLiveForbiddenBean().apply {
        this.uid = uid
        ext = PushLiveForbiddenExtBean().apply {
            reason = "R1"
            reason_sub = ""
            expire = "E1"
            btn_txt = "B1"
        }
    }

    @Test
    fun pushForTheHostOpensTheNoticeWithItsTexts() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        LiveForbiddenManager.getInstance().setListener(null)

        LiveForbiddenManager.getInstance().onPushMessage(push(UserUtilsLite.getUserId() + "-other"))
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(shadowOf(app).nextStartedActivity)

        LiveForbiddenManager.getInstance().onPushMessage(push(UserUtilsLite.getUserId()))
        shadowOf(Looper.getMainLooper()).idle()
        val started: Intent? = shadowOf(app).nextStartedActivity
        assertNotNull(started)
        assertEquals(LiveForbiddenDialogActivity::class.java.name, started!!.component!!.className)

        val activity = Robolectric.buildActivity(LiveForbiddenDialogActivity::class.java, started).setup().get()
        assertEquals("R1", activity.findViewById<TextView>(R.id.K30).text.toString())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.o20).visibility)
        assertEquals("E1", activity.findViewById<TextView>(R.id.p20).text.toString())
        assertEquals("B1", activity.findViewById<Button>(R.id.b5).text.toString())
        activity.findViewById<View>(R.id.Qo).performClick()
        assertEquals(true, activity.isFinishing)
    }
}
