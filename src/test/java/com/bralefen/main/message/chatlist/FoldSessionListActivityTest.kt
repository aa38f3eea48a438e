package com.bralefen.main.message.chatlist

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.bralefen.R
import com.bralefen.dialog.CustomDialogNew
import com.bralefen.imchat.ImTestStore
import com.bralefen.imchat.api.ContactManager
import com.bralefen.imchat.api2.ImSessionManager
import com.bralefen.imchat.bean.ContactBean
import com.bralefen.main.message.data.PushDataManager
import com.bralefen.manager.DbManager
import com.bralefen.profile.watchhistory.helper.WatchHistoryHelperImpl
import com.bralefen.push.bean.PushNotificationBean
import com.bralefen.qchatkit.QChatProxy
import com.bralefen.standin.ShadowLongLinkManager
import com.bralefen.standin.TestFields.set
import com.bralefen.user.UserUtilsLite
import com.qihoo.qchat.agent.QChatAgent
import com.qihoo.qchatkit.activity.JoinGroupControlActivity
import com.qihoo.qchatkit.activity.PepperGroupChatActivity
import com.qihoo.qchatkit.agent.QChatKitAgent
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
import org.robolectric.shadows.ShadowDialog

/**
 * A system contact's conversation is folded into the message list's notice row (type 14), which
 * shows the contact's last message; the row opens the folded sessions page, which lists that
 * conversation, and its row opens the chat. A group message and a join request pushed over the
 * chat kit's long link make the group fold's row (type 15) and the group notice row (type 7).
 */
@RunWith(RobolectricTestRunner::class)
class FoldSessionListActivityTest {

    /** Runs the main looper until a row of [page]'s list shows [text]; that row, or null. */
    private fun awaitRow(page: Activity, text: String): View? {
        val list = page.findViewById<RecyclerView>(R.id.qN)
        for (i in 0 until 100) {
            shadowOf(Looper.getMainLooper()).idle()
            for (c in 0 until list.childCount) {
                val found = ArrayList<View>()
                list.getChildAt(c).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT)
                if (found.isNotEmpty()) return list.getChildAt(c)
            }
            Thread.sleep(50)
        }
        return null
    }

    @Test
    fun noticeRowOpensTheFoldedSessionsWithTheSystemConversation() {
        val app = RuntimeEnvironment.getApplication()
        UserUtilsLite.accountPrefs()!!.edit().putString(UserUtilsLite.KEY_UID, "701").putString(UserUtilsLite.KEY_TOKEN, "t").commit()
        ImTestStore.freshDatabase(app)
        val ready = CountDownLatch(1)
        ImSessionManager.onLogin(WatchHistoryHelperImpl) { ready.countDown() }
        assertTrue(ready.await(10, TimeUnit.SECONDS))
        ContactManager.getInstance().saveOrUpdateContact(ContactBean().apply {
            userid = "88"; owner = "701"; nickname = "小助手"; snippet = "欢迎回来"; isSystemGroup = true
        })
        ImSessionManager.onContactBeanChanged()

        val sessions = Robolectric.buildActivity(ChatSessionListActivity::class.java).setup().get()
        val foldRow = awaitRow(sessions, "欢迎回来")
        assertNotNull(foldRow)
        foldRow!!.performClick()
        val intent = shadowOf(sessions).nextStartedActivity
        assertEquals(FoldSessionListActivity::class.java.name, intent.component!!.className)
        assertEquals(14, intent.getIntExtra("type", 0))

        val fold = Robolectric.buildActivity(FoldSessionListActivity::class.java, intent).setup().get()
        val folded = awaitRow(fold, "小助手")
        assertNotNull(folded)
        // The fold list (RoomFoldChatListItemFragment) has no listener here, so its row opens the conversation.
        folded!!.performClick()
        val chat = shadowOf(fold).nextStartedActivity
        assertEquals(com.bralefen.imchat.ui.ImChatActivity::class.java.name, chat.component!!.className)
        assertEquals("88", chat.getStringExtra("receiverUid"))
    }

    /** Pushes over the long link's stand-in: a group's text and another group's join request. */
    @Test
    fun pushedGroupMessageAndJoinRequestMakeTheFoldRows() {
        val app = RuntimeEnvironment.getApplication()
        UserUtilsLite.accountPrefs()!!.edit().putString(UserUtilsLite.KEY_UID, "702").putString(UserUtilsLite.KEY_TOKEN, "t").commit()
        ImTestStore.freshDatabase(app)
        QChatProxy.instance.init(app)
        QChatProxy.instance.login("702")
        try {
            ShadowLongLinkManager.pushGroupMsg("""{"msgType":1,"groupId":7,"senderId":"88","content":{"content":"大家好","user":{"user_id":"88","name":"小刚"}}}""")
            ShadowLongLinkManager.pushGroupMsg("""{"msgType":5,"groupId":9,"senderId":"88","content":{"action":109,"data":{"gid":9,"operator":"88","extends":{"nickname":"小刚"}}}}""")
            // The kit stores both on its own thread; the sessions load them at sign-in.
            for (i in 0 until 100) if (QChatAgent.getInstance().saveExecutor.queryAllConversation().size < 2) {
                shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50)
            }
            val ready = CountDownLatch(1)
            ImSessionManager.onLogin(WatchHistoryHelperImpl) { ready.countDown() }
            assertTrue(ready.await(10, TimeUnit.SECONDS))
            val groups = Robolectric.buildActivity(FoldSessionListActivity::class.java, Intent(app, FoldSessionListActivity::class.java).putExtra("type", 15)).setup().get()
            awaitRow(groups, "小刚：大家好")!!.performClick()
            val chat = shadowOf(groups).nextStartedActivity
            assertEquals(PepperGroupChatActivity::class.java.name, chat.component!!.className)
            assertEquals(7L, chat.getLongExtra("chat_id", 0))
            val notices = Robolectric.buildActivity(FoldSessionListActivity::class.java, Intent(app, FoldSessionListActivity::class.java).putExtra("type", 14)).setup().get()
            awaitRow(notices, app.getString(R.string.group_notice_msg))!!.performClick()
            val join = shadowOf(notices).nextStartedActivity
            assertEquals(JoinGroupControlActivity::class.java.name, join.component!!.className)
            assertEquals(9L, join.getLongExtra("chat_id", 0))
        } finally {
            set(QChatKitAgent::class.java, null, "mConMgr", null)
            set(QChatKitAgent::class.java, null, "mSender", null)
            set(QChatAgent::class.java, QChatAgent.getInstance(), "mCurUserId", null)
            set(QChatAgent::class.java, QChatAgent.getInstance(), "mInited", false)
        }
    }

    /** The secretary row's delete (its long-press menu, confirmed) deletes the secretary's pushes, a mention among them. */
    @Test
    fun secretaryRowDeleteRemovesItsPushes() {
        UserUtilsLite.accountPrefs()!!.edit().putString(UserUtilsLite.KEY_UID, "703").putString(UserUtilsLite.KEY_TOKEN, "t").commit()
        ImTestStore.freshDatabase(RuntimeEnvironment.getApplication())
        DbManager.getInstance().save(PushNotificationBean().apply { selfId = "703"; mType = 233; mTime = 1; mTraceid = "t1"; mText = "有人提到了你" })
        val ready = CountDownLatch(1)
        ImSessionManager.onLogin(WatchHistoryHelperImpl) { ready.countDown() }
        assertTrue(ready.await(10, TimeUnit.SECONDS))
        val start = Intent(RuntimeEnvironment.getApplication(), FoldSessionListActivity::class.java).putExtra("type", 14)
        val fold = Robolectric.buildActivity(FoldSessionListActivity::class.java, start).setup().get()
        awaitRow(fold, "有人提到了你")!!.performLongClick()
        ShadowDialog.getLatestDialog().findViewById<View>(com.qihoo.qchatkit.R.id.tv_item_2).performClick()
        (ShadowDialog.getLatestDialog() as CustomDialogNew).confirmButton.performClick()
        val store = PushDataManager.getInstance()
        for (i in 0 until 100) if (store.findNotifications(PushNotificationBean::class.java, true).isNotEmpty()) Thread.sleep(50)
        assertEquals(0, store.findNotifications(PushNotificationBean::class.java, true).size)
    }
}
