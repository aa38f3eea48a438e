package com.bralefen.main.home.notice.dialog

import android.os.Looper
import android.support.v4.app.FragmentActivity
import android.view.View
import android.widget.TextView
import com.bralefen.R
import com.bralefen.main.home.data.NoticeManager
import com.bralefen.main.home.lib.FeedNotice
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The notice card shows its author with a follow button; its share button closes it and hands over to sharing. */
@RunWith(RobolectricTestRunner::class)
class DialogNoticeContainerFragmentTest {

    @After
    fun clear() = NoticeManager.getInstance().setNotices(emptyList<Any>(), NoticeManager.FIRST_CURSOR)

    @Test
    fun cardShowsTheAuthorAndShareClosesIt() {
        val notice = FeedNotice(JSONObject("""{"author":{"uid":"100","nickname":"小明","likeTotal":12,"followed":false},"forecast":{"time":0}}"""))
        NoticeManager.getInstance().setNotices(listOf(notice), NoticeManager.FIRST_CURSOR)
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        val dialog = DialogNoticeContainerFragment.newInstance(0)
        var shared = false
        dialog.setShareListener { shared = true }
        dialog.show(controller.get().supportFragmentManager, "notice")
        controller.get().supportFragmentManager.executePendingTransactions()
        shadowOf(Looper.getMainLooper()).idle()
        val view = dialog.view!!

        assertEquals("小明", view.findViewById<TextView>(R.id.dialog_userinfo_username_textview).text.toString())
        assertEquals("12", view.findViewById<TextView>(R.id.dialog_userinfo_liketotal_textview).text.toString())
        assertEquals(controller.get().getString(R.string.text_home_user_follow_sb_toremind),
            view.findViewById<TextView>(R.id.dialog_notice_follownotice_tv).text.toString())

        view.findViewById<View>(R.id.dialog_notice_userinfo_sharenotice_tv).performClick()
        controller.get().supportFragmentManager.executePendingTransactions()

        assertTrue(shared)
        assertTrue(dialog.view == null || !dialog.isAdded)
        controller.pause().stop().destroy()
    }

    @Test
    fun aNoticeNoLongerListedClosesItsCard() {
        // The notice list was refreshed and no longer reaches the card's position.
        NoticeManager.getInstance().setNotices(emptyList<Any>(), NoticeManager.FIRST_CURSOR)
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        val dialog = DialogNoticeContainerFragment.newInstance(0)
        dialog.show(controller.get().supportFragmentManager, "notice")
        controller.get().supportFragmentManager.executePendingTransactions()
        shadowOf(Looper.getMainLooper()).idle()

        assertFalse(dialog.isAdded)
        controller.pause().stop().destroy()
    }
}
