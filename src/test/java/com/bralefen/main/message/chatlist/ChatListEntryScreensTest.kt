package com.bralefen.main.message.chatlist

import android.content.Intent
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.bralefen.R
import com.bralefen.imchat.ui.OfficalMsgActivity
import com.bralefen.main.message.AccostMessageActivity
import com.bralefen.main.message.UnFollowedMessageActivity
import com.bralefen.main.message.dynamic.DynamicActivity
import com.bralefen.main.message.secretary.SecretaryActivity
import com.bralefen.push.bean.BasePushMessage
import com.bralefen.sayhello.receive.SayHelloListActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The message list's entry rows open their pages (ChatListItemFragment.onItemClick, by the row's
 * type, with the extras it passes), and each page shows its title.
 */
@RunWith(RobolectricTestRunner::class)
class ChatListEntryScreensTest {

    /** Clicks [row] in the sessions page's list; the page opened, with its title checked against [title]. */
    private fun open(row: SealedChatList, page: Class<out FragmentActivity>, title: String): Intent {
        val sessions = Robolectric.buildActivity(ChatSessionListActivity::class.java).setup().get()
        val list = sessions.supportFragmentManager.findFragmentById(android.R.id.list) as ChatListItemFragment
        list.onItemClick(0, row)
        val intent = shadowOf(sessions).nextStartedActivity
        assertEquals(page.name, intent.component!!.className)
        val opened = Robolectric.buildActivity(page, intent).setup().get()
        assertEquals(title, opened.findViewById<TextView>(R.id.b10).text.toString())
        return intent
    }

    @Test
    fun secretaryRowOpensSecretaryActivity() {
        open(SecretaryChat(2, 0, false, 0, null), SecretaryActivity::class.java, "小秘书")
    }

    @Test
    fun officialRowOpensOfficalMsgActivity() {
        val intent = open(OfficeChat(3, 0, false, 0, null), OfficalMsgActivity::class.java, "官方消息")
        assertEquals(2, intent.getIntExtra("showType", 0))
        assertEquals(1, intent.getIntExtra("isZhubo", 0))
    }

    @Test
    fun unfollowedRowOpensUnFollowedMessageActivity() {
        open(SystemChat(5, 0, false, 0, null, null), UnFollowedMessageActivity::class.java, "未关注人消息")
    }

    @Test
    fun sayHelloRowOpensSayHelloListActivity() {
        open(SayHelloChat(10, 0, false, null, 0), SayHelloListActivity::class.java, "打招呼")
    }

    @Test
    fun dynamicRowOfACommentPushOpensDynamicActivityOnItsTab() {
        val push = BasePushMessage().apply { mType = 23 }
        val intent = open(DynamicChat(11, 0, false, 0, push), DynamicActivity::class.java, "动态")
        assertEquals(2, intent.getIntExtra("dynamicTypePosition", -1))
    }

    @Test
    fun accostRowOpensAccostMessageActivity() {
        open(SystemChat(12, 0, false, 0, null, null), AccostMessageActivity::class.java, "搭讪消息")
    }
}
