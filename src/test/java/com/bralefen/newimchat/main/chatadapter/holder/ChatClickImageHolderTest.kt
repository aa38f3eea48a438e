package com.bralefen.newimchat.main.chatadapter.holder

import android.app.Activity
import android.app.Application
import android.view.View
import android.widget.TextView
import com.bralefen.base.BaseApplication
import com.bralefen.im.R
import com.bralefen.imchat.model.ClickImageInfo
import com.bralefen.imchat.model.MessageChatEntry
import com.facebook.drawee.backends.pipeline.Fresco
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The chat's image rows: the time header follows the entry and the picture takes the image's aspect. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ChatClickImageHolderTest {

    @Test
    fun imageRowsShowTheTimeAndSizeThePictureToItsAspect() {
        BaseApplication.init(RuntimeEnvironment.getApplication())
        if (!Fresco.hasBeenInitialized()) Fresco.initialize(RuntimeEnvironment.getApplication())
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val entry = MessageChatEntry().apply {
            imageBean = ClickImageInfo("https://example.invalid/a.png", 300, 150, null)
            showTime = true
            timeText = "12:30"
            viewType = 48
        }

        val left = ChatLeftClickImageHolder(activity, 0, 0)
        left.bind(entry, 0)
        val row = left.getItemView(0)
        assertEquals("12:30", row.findViewById<TextView>(R.id.left_click_image_time_text).text.toString())
        val cut = row.findViewById<View>(R.id.left_click_image_cut)
        assertEquals(cut.layoutParams.width / 2, cut.layoutParams.height)

        val right = ChatRightClickImageHolder(activity, 0, 0)
        entry.showTime = false
        right.bind(entry, 0)
        val rightRow = right.getItemView(0)
        assertEquals(View.GONE, rightRow.findViewById<View>(R.id.img_lv_chat_msg_item_right_date).visibility)
        val rightCut = rightRow.findViewById<View>(R.id.iv_lv_chat_msg_item_right_photo)
        assertEquals(rightCut.layoutParams.width / 2, rightCut.layoutParams.height)
    }
}
