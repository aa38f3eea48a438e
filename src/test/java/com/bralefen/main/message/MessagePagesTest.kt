package com.bralefen.main.message

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.bralefen.dialog.CustomDialogNew
import com.bralefen.imchat.ImTestStore
import com.bralefen.imchat.api.ContactManager
import com.bralefen.imchat.bean.ContactBean
import com.bralefen.imchat.ui.ImChatActivity
import com.bralefen.imchat.ui.OfficalMsgActivity
import com.bralefen.main.message.data.PushDataManager
import com.bralefen.main.message.dynamic.DynamicActivity
import com.bralefen.main.message.secretary.SecretaryActivity
import com.bralefen.manager.DbManager
import com.bralefen.push.bean.BasePushMessage
import com.bralefen.push.bean.PushAreaControllerBean
import com.bralefen.push.bean.PushCommentBean
import com.bralefen.push.bean.PushNotificationBean
import com.bralefen.push.bean.PushOfficialBean
import com.bralefen.user.UserUtilsLite
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The pages that the message tab's rows open list what the message centre stored: pushes saved
 * as the push path saves them (PushDataManager's tables), and conversations of the contact store.
 */
@RunWith(RobolectricTestRunner::class)
class MessagePagesTest {

    @Before
    fun signIn() {
        UserUtilsLite.accountPrefs()!!.edit().putString(UserUtilsLite.KEY_UID, "701").putString(UserUtilsLite.KEY_TOKEN, "t").commit()
        ImTestStore.freshDatabase(RuntimeEnvironment.getApplication())
    }

    private fun <T : BasePushMessage> T.stored(type: Int, time: Long): T = apply {
        selfId = "701"; mType = type; mTime = time; mTraceid = "t$time"
        DbManager.getInstance().save(this)
    }

    /** The texts of the page's list rows, one string a row. */
    private fun rows(page: Activity): List<String> {
        shadowOf(Looper.getMainLooper()).idle()
        val list = page.findViewById<RecyclerView>(android.R.id.list)
        return (0 until list.childCount).map { texts(list.getChildAt(it)) }
    }

    private fun texts(view: View): String = when (view) {
        is android.widget.TextView -> view.text.toString()
        is android.view.ViewGroup -> (0 until view.childCount).joinToString(" ") { texts(view.getChildAt(it)) }
        else -> ""
    }

    @Test
    fun secretaryListsItsPushesAndDeletesOne() {
        PushNotificationBean().apply { mText = "有人提到了你" }.stored(PushDataManager.MTYPE_MENTION, 2)
        PushAreaControllerBean().apply { mText = "你成为了场控" }.stored(0, 1)
        val page = Robolectric.buildActivity(SecretaryActivity::class.java).setup().get()
        val before = rows(page)
        assertEquals(before.toString(), 2, before.size)
        assertTrue(before[0].contains("有人提到了你") && before[1].contains("你成为了场控"))

        page.findViewById<RecyclerView>(android.R.id.list).getChildAt(0).performLongClick()
        (ShadowDialog.getLatestDialog() as CustomDialogNew).confirmButton.performClick()
        val after = rows(page)
        assertEquals(1, after.size)
        assertTrue(after[0].contains("你成为了场控"))
    }

    @Test
    fun officialPageShowsTextAndCardMessages() {
        PushOfficialBean().apply { mTitle = "系统通知"; contents = "欢迎来到直播间" }.stored(0, 1)
        PushOfficialBean().apply { innertype = 1; title = "新活动"; contents = "点此参加"; scheme = "https://h5.bralefen.com/a" }.stored(0, 2)
        val page = Robolectric.buildActivity(OfficalMsgActivity::class.java).setup().get()
        val shown = rows(page)
        assertEquals(2, shown.size)
        assertTrue(shown[0].contains("系统通知") && shown[0].contains("欢迎来到直播间"))
        assertTrue(shown[1].contains("新活动") && shown[1].contains("点此参加"))
        assertEquals(0L, PushDataManager.getInstance().countUnread(PushOfficialBean::class.java))
    }

    @Test
    fun strangerAndAccostPagesOpenTheirChats() {
        ContactManager.getInstance().saveOrUpdateContact(ContactBean().apply { userid = "88"; owner = "701"; nickname = "阿强"; snippet = "你好" })
        ContactManager.getInstance().saveOrUpdateContact(ContactBean().apply {
            userid = "89"; owner = "701"; nickname = "小美"; snippet = "在吗"; isReplied = true; accostStatus = 1
        })
        val strangers = Robolectric.buildActivity(UnFollowedMessageActivity::class.java).setup().get()
        assertEquals(listOf(true), rows(strangers).map { it.contains("阿强") })
        strangers.findViewById<RecyclerView>(android.R.id.list).getChildAt(0).performClick()
        assertEquals("88", shadowOf(strangers).nextStartedActivity.getStringExtra("receiverUid"))

        val accosts = Robolectric.buildActivity(AccostMessageActivity::class.java).setup().get()
        assertEquals(listOf(true), rows(accosts).map { it.contains("小美") })
        accosts.findViewById<RecyclerView>(android.R.id.list).getChildAt(0).performClick()
        val chat = shadowOf(accosts).nextStartedActivity
        assertEquals(ImChatActivity::class.java.name, chat.component!!.className)
        assertEquals("89", chat.getStringExtra("receiverUid"))
    }

    @Test
    fun dynamicPageOpensTheTabOfItsExtra() {
        PushCommentBean().apply { content = "c"; comments = "评论了你"; operatorJson = "{\"uid\":\"9\",\"nickname\":\"阿花\"}" }.stored(24, 1)
        PushNotificationBean().apply { content = "转发了你的动态"; authorJson = "{\"uid\":\"8\",\"nickname\":\"小林\"}" }.stored(23, 2)
        val start = Intent(RuntimeEnvironment.getApplication(), DynamicActivity::class.java).putExtra("dynamicTypePosition", 2)
        val page = Robolectric.buildActivity(DynamicActivity::class.java, start).setup().get()
        assertEquals(listOf(true), rows(page).map { it.contains("动态消息") && it.contains("小林转发了你的动态") })

        val tabs = (page.findViewById<RecyclerView>(android.R.id.list).parent as LinearLayout).getChildAt(1) as LinearLayout
        tabs.getChildAt(0).performClick()
        assertEquals(listOf(true), rows(page).map { it.contains("阿花评论了你") })
    }
}
