package com.bralefen.detail.watch.live.biz.privatechat

import com.bralefen.base.BaseFragmentActivity
import com.bralefen.bean.AuchorBean
import com.bralefen.imchat.ui.ImChatDialog
import com.bralefen.main.message.chatlist.MessageUnReadNumBean
import com.bralefen.main.message.data.PushDataManager
import com.bralefen.manager.EventBusManager
import com.bralefen.thread.ThreadUtils
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The live room's private chats: keeps the room's unread dot in step with the private chats, and
 * opens a chat with a user in a dialog over the room.
 */
class LivePrivateChatManager(private val listener: LivePrivateChatListener) {

    interface LivePrivateChatListener {
        /** Shows or hides the room's unread private-chat dot. */
        fun updateSixinIndicator(bool: Boolean)
    }

    private var chatDialog: ImChatDialog? = null
    private var released = false

    /** Follows the unread changes that the IM part posts; a second call registers nothing more. */
    fun registerConversationListener() {
        val bus = EventBusManager.getInstance().getEventBus()
        if (!bus.isRegistered(this)) {
            bus.register(this)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(bean: MessageUnReadNumBean?) {
        bean ?: return
        // With every chat read the dot goes at once; otherwise the chats are asked again.
        if (bean.isChatAllRead) {
            listener.updateSixinIndicator(false)
        } else {
            queryUnRead()
        }
    }

    /** Asks the private chats whether one is unread and shows the answer on the main thread. */
    fun queryUnRead() {
        PushDataManager.getInstance().queryChatUnread { hasUnread ->
            ThreadUtils.runOnMain {
                if (!released) {
                    listener.updateSixinIndicator(hasUnread)
                }
            }
        }
    }

    /** Opens the private chat with [bean]; an open chat of this room is closed first. */
    fun showChatDialog(bean: AuchorBean, activity: BaseFragmentActivity) {
        if (released || activity.isFinishing) return
        chatDialog?.dismiss()
        val dialog = ImChatDialog(activity, 1, bean, 1, false, false, 0)
        chatDialog = dialog
        dialog.show()
    }

    fun isShowing(): Boolean = chatDialog?.isShowing == true

    fun release() {
        released = true
        EventBusManager.getInstance().getEventBus().unregister(this)
        chatDialog?.dismiss()
        chatDialog = null
    }
}
