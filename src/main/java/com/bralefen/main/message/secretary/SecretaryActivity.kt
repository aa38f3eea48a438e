package com.bralefen.main.message.secretary

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.bralefen.R
import com.bralefen.bean.AuchorBean
import com.bralefen.dialog.CustomDialogNew
import com.bralefen.imchat.api.ImApi
import com.bralefen.imchat.api2.ImSessionManager
import com.bralefen.main.MainDrawerHelper
import com.bralefen.main.message.chatlist.ChatListItemAdapter
import com.bralefen.main.message.chatlist.ChatListItemAdapterListener
import com.bralefen.main.message.chatlist.SealedChatList
import com.bralefen.main.message.chatlist.SystemChat
import com.bralefen.main.message.data.PushDataManager
import com.bralefen.push.bean.BasePushMessage
import com.bralefen.push.bean.PushAreaControllerBean
import com.bralefen.push.bean.PushDatePlayBean
import com.bralefen.push.bean.PushFollowerBean
import com.bralefen.push.bean.PushFollowingBean
import com.bralefen.push.bean.PushNotificationBean
import com.bralefen.push.bean.PushPrivilegeBean
import com.bralefen.utils.StringUtils
import com.bralefen.utils.TimeUtils
import com.bralefen.views.listBelow
import com.bralefen.views.titleBarPage

/**
 * The secretary page that the chat list's secretary row opens: the secretary's pushes (mentions,
 * followers, followings, area, privilege and date-play pushes, as ImApi.getLatestSecretaryPush
 * merges them), newest first, each with the text MainDrawerHelper.buildPushMessage gives it. A
 * long click deletes a push through ImApi's removes; opening the page marks them read.
 */
class SecretaryActivity : FragmentActivity(), ChatListItemAdapterListener {

    private val adapter = ChatListItemAdapter(this, false)

    private var pushes: List<BasePushMessage> = emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val root = titleBarPage(this, "小秘书")
        listBelow(root, adapter)
        setContentView(root)
        loadPushes()
        ImSessionManager.markSystemNoticeRead()
    }

    private fun loadPushes() {
        val store = PushDataManager.getInstance()
        val all = ArrayList<BasePushMessage>()
        all.addAll(store.findNotifications(PushNotificationBean::class.java, true))
        all.addAll(store.findAll(PushFollowerBean::class.java))
        all.addAll(store.findAll(PushFollowingBean::class.java))
        all.addAll(store.findAll(PushAreaControllerBean::class.java))
        all.addAll(store.findAll(PushPrivilegeBean::class.java))
        all.addAll(store.findAll(PushDatePlayBean::class.java))
        all.forEach { it.convert() }
        all.sortByDescending { it.mTime }
        pushes = all
        adapter.setChatList(all.map { push ->
            val time = TimeUtils.toMillis(push.mTime)
            SystemChat(2, time, false, if (push.isRead) 0 else 1, senderName(push),
                MainDrawerHelper.buildPushMessage(this, push, ""))
        })
    }

    private fun senderName(push: BasePushMessage): String {
        val sender: AuchorBean? = when (push) {
            is PushNotificationBean -> push.author
            is PushFollowerBean -> push.user
            is PushFollowingBean -> push.user
            is PushAreaControllerBean -> push.sender
            is PushPrivilegeBean -> push.sender
            is PushDatePlayBean -> push.user
            else -> null
        }
        return sender?.verifiedName ?: push.mTitle ?: "小秘书"
    }

    private fun removePush(push: BasePushMessage) {
        val api = ImApi.getInstance()
        when (push) {
            is PushNotificationBean -> api.removeNotificationPush(push, true)
            is PushFollowerBean -> api.removeFollowerPush(push)
            is PushFollowingBean -> api.removeFollowingPush(push)
            is PushAreaControllerBean -> api.removeAreaPush(push)
            is PushPrivilegeBean -> api.removePrivilegePush(push)
            // ImApi has no remove for date-play pushes: their row goes as the others' rows do.
            else -> PushDataManager.getInstance().deleteById(push.javaClass, push._id)
        }
    }

    override fun onItemClick(position: Int, info: SealedChatList?) {
    }

    override fun onItemLongClick(position: Int, bean: SealedChatList?) {
        val push = pushes.getOrNull(position) ?: return
        val dialog = CustomDialogNew(this)
        dialog.setMessage(StringUtils.getString(R.string.y0))
        dialog.setDismissListener(object : CustomDialogNew.DismissListener() {
            override fun onCLickOk() {
                removePush(push)
                loadPushes()
                ImSessionManager.onContactBeanChanged()
            }

            override fun Trigger(obj: Any?) {
            }
        })
        dialog.show()
    }

    override fun isItemDeletable(position: Int): Boolean = true

    override fun getAuchorBean(): AuchorBean? = null
}
