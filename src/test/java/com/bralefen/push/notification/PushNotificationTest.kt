package com.bralefen.push.notification

import android.app.NotificationManager
import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.bralefen.R
import com.bralefen.push.PushWeakUpBean
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A wake-up push posts its notification: the headline over the text, and a tap opens the main page. */
@RunWith(RobolectricTestRunner::class)
class PushNotificationTest {

    @Test
    fun wakeUpPushPostsItsNotification() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        val message = PushWeakUpBean().apply {
            mType = 83
            mnID = 7
            mTitle = "Title"
            headline = "Come back"
            mText = "A live is on"
            mTime = 1766030400
        }
        PushNotification(context).dispatchPushMessage(message)

        val posted = shadowOf(context.getSystemService(NotificationManager::class.java)).getNotification(7)
        val view = posted.contentView.apply(context, FrameLayout(context))
        assertEquals("Come back", view.findViewById<TextView>(R.id.push_notification_title).text.toString())
        assertEquals("A live is on", view.findViewById<TextView>(R.id.push_notification_content).text.toString())
        // No avatar: the picture is hidden.
        assertEquals(View.GONE, view.findViewById<View>(R.id.push_notification_image).visibility)
        val tap = shadowOf(posted.contentIntent).savedIntent
        assertEquals("bralefen://bralefen.com/goto/pushmain?selectSquareTab=true", tap.dataString)
        assertEquals(83, tap.getIntExtra("notification_type", 0))
    }
}
