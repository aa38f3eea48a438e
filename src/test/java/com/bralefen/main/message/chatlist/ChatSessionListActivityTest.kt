package com.bralefen.main.message.chatlist

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bralefen.R
import com.bralefen.imchat.ImTestStore
import com.bralefen.imchat.api.ContactManager
import com.bralefen.imchat.api2.ImSessionManager
import com.bralefen.imchat.bean.ContactBean
import com.bralefen.main.MainActivity
import com.bralefen.profile.watchhistory.helper.WatchHistoryHelperImpl
import com.bralefen.user.UserUtilsLite
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The me tab's message button opens the sessions page, whose list under the title bar shows the stored conversations. */
@RunWith(RobolectricTestRunner::class)
class ChatSessionListActivityTest {

    @Test
    fun meTabMessageButtonOpensTheSessionsWithTheStoredConversation() {
        val app = RuntimeEnvironment.getApplication()
        UserUtilsLite.accountPrefs()!!.edit().putString(UserUtilsLite.KEY_UID, "701").putString(UserUtilsLite.KEY_TOKEN, "t").commit()
        ImTestStore.freshDatabase(app)
        val ready = CountDownLatch(1)
        ImSessionManager.onLogin(WatchHistoryHelperImpl) { ready.countDown() }
        assertTrue(ready.await(10, TimeUnit.SECONDS))
        ContactManager.getInstance().saveOrUpdateContact(ContactBean().apply {
            userid = "66"; owner = "701"; nickname = "Dee"; snippet = "good night"
        })
        ImSessionManager.onContactBeanChanged()

        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.switchToTab(3)
        main.getCurrentFragment()!!.requireView().findViewById<View>(R.id.me_message_btn).performClick()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(ChatSessionListActivity::class.java.name, intent.component!!.className)

        val page = Robolectric.buildActivity(ChatSessionListActivity::class.java, intent).setup().get()
        val list = page.findViewById<RecyclerView>(R.id.qN)
        var row: View? = null
        for (i in 0 until 100) {
            shadowOf(Looper.getMainLooper()).idle()
            row = (0 until list.childCount).map { list.getChildAt(it) }
                .firstOrNull { it.findViewById<TextView>(R.id.ab)?.text?.toString() == "Dee" }
            if (row != null) break
            Thread.sleep(50)
        }
        assertNotNull("the conversation row is laid out on the page", row)
        assertEquals("消息", page.findViewById<TextView>(R.id.b10).text.toString())
        assertEquals(View.GONE, page.findViewById<View>(R.id.Sv).visibility)
    }
}
