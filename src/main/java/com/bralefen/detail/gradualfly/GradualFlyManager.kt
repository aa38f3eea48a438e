/*
 * Turns chat messages into fly items and hands each one to the first fly view whose state equals
 * 1, otherwise queuing it. Queued items come back out in FIFO order through nextItem, which the
 * views call as the provider. At construction each view gets a longer duration than the one before
 * it and is linked to this manager. clearPendingItems and resetAll empty the queue and clear every
 * view; resetAll also releases idle views.
 */
package com.bralefen.detail.gradualfly

import com.bralefen.bean.chat.ChatMsg
import java.util.LinkedList

class GradualFlyManager(private val flyViews: List<GradualFlyView>?) : GradualFlyView.FlyItemProvider {
    private val pendingItems = LinkedList<GradualFlyItem>()

    init {
        flyViews?.let {
            it.forEachIndexed { index, gradualFlyView ->
                gradualFlyView.setAnimationDuration((index + 9) * 1000)
                gradualFlyView.setFlyItemProvider(this)
            }
        }
    }

    companion object;

    override fun nextItem(): GradualFlyItem? {
        if (pendingItems.isEmpty()) {
            return null
        }
        return pendingItems.poll()
    }

    fun clearPendingItems() {
        pendingItems.clear()
        flyViews?.forEach {
            it?.clearAll()
        }
    }

    fun resetAll() {
        pendingItems.clear()
        flyViews?.forEach {
            it?.clearAll()
            it?.releaseIdleViews()
        }
    }

    fun addChatMessage(chatMsgBean: ChatMsg?) {
        if (chatMsgBean == null) return
        val item = GradualFlyItem(chatMsgBean.text, chatMsgBean.mAuthorBean).apply {
            chatType = chatMsgBean.type
            atPeople = chatMsgBean.specifyColour
        }
        enqueueItem(item, false)
    }

    /**
     * The item goes straight to a view when one is in state 1; otherwise a priority item jumps to
     * the head of the queue. If there are no views at all, the item is dropped.
     */
    fun enqueueItem(flyitem: GradualFlyItem, priority: Boolean) {
        flyViews?.let {
            for (it in it) {
                if (it.state == 1) {
                    it.startFly(flyitem)
                    return
                }
            }
            if (priority) {
                pendingItems.addFirst(flyitem)
            } else {
                pendingItems.add(flyitem)
            }
        }
    }
}
