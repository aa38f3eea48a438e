/*
 * Ties a world-chat fragment to a host screen. It holds the room identifiers, a container view and
 * a host listener. Once room info is set, the container is attached to a window and the listener
 * supplies an activity, it adds a single LiveWorldChatFragment into the container. The fragment
 * reads the identifiers back through fragmentListener and reports when messages start or clear;
 * those reports toggle the container and post ChangeDanmuFadeLength events. setContainer and
 * setListener must come before setRoomInfo, or no fragment is added, and disable blocks any later
 * add.
 */
package com.bralefen.views.worldchat

import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentContainerView
import com.engine.logfile.LogManager
import com.bralefen.R
import com.bralefen.bean.AuchorBean
import com.bralefen.detail.watch.live.biz.worldchat.LiveWorldChatFragment
import com.bralefen.event.ChangeDanmuFadeLength
import com.bralefen.kotlin.extension.hide
import com.bralefen.kotlin.extension.show
import com.bralefen.manager.EventBusManager
import com.bralefen.utils.DisplayUtils
import com.bralefen.views.worldchat.bean.WorldChatListItemBean

class WorldChatManager {
    private var relatedId: String? = ""
    private var roomId: String? = ""
    private var hostUid: String? = ""

    private var container: FragmentContainerView? = null
    private var fragment: LiveWorldChatFragment? = null
    private var listener: WorldChatListener? = null

    /**
     * Set only by disable. Once true, ensureWorldChatFragment never adds a fragment again.
     */
    private var destroyed = false
    /**
     * Covers the gap between commit and the transaction actually running, when isAdded is still
     * false, so repeated setRoomInfo calls do not queue a second fragment.
     */
    private var fragmentPending = false
    /**
     * The value posted when messages start. It is kept in pixels and reset to the class default by
     * resetDanmuFadeLength.
     */
    private var danmuFadeLength = defaultDanmuFadeLength

    /**
     * The fragment pulls the identifiers at call time, so it sees the latest values from
     * setRoomInfo.
     */
    private val fragmentListener =
        object : LiveWorldChatFragment.WorldChatFragmentListener {
            override fun getRelatedId(): String? {
                return relatedId
            }

            override fun getHostUid(): String? {
                return hostUid
            }

            override fun getRoomId(): String? {
                return roomId
            }

            override fun onMessageClick(item: WorldChatListItemBean?) {
                // Taps on a null item, or on an item without a sender, are ignored.
                val sender = item?.sender ?: return
                listener?.onSenderClick(sender)
            }

            override fun onMessagesStart() {
                // A host veto leaves the container as it was and posts no event.
                if (listener?.shouldIntercept() == true) {
                    return
                }

                container?.show()
                EventBusManager.getInstance().getEventBus().post(
                    ChangeDanmuFadeLength(
                        danmuFadeLength,
                        2
                    )
                )
            }

            override fun onMessagesCleared() {
                container?.hide()
                // Clearing always posts the fixed value 90, not the stored or default length.
                EventBusManager.getInstance().getEventBus().post(
                    ChangeDanmuFadeLength(
                        90,
                        2
                    )
                )
            }
        }

    fun setRoomInfo(
        relatedID: String?,
        hostUid: String?,
        pRoomID: String?
    ) {
        this.relatedId = relatedID
        this.hostUid = hostUid
        this.roomId = pRoomID
        // An existing fragment is updated directly. The ensure call below only adds a fragment
        // when none is added or pending.
        fragment?.setRoomInfo(relatedID, hostUid, pRoomID)

        ensureWorldChatFragment()
    }

    fun disable() {
        this.destroyed = true
    }

    private fun ensureWorldChatFragment() {
        if (destroyed) return

        // A missing container counts as not attached.
        val containerAttached = container?.isAttachedToWindow ?: false
        if (!containerAttached) {
            LogManager.getInstance().log(
                "WorldChatManager",
                "WorldChatMessage:ensureWorldChatFragment:Container未添加进Activity"
            )
        }
        if (!containerAttached) return

        val activity = listener?.getActivity() ?: return
        if (fragment?.isAdded == true || fragmentPending) return
        val transaction = activity.supportFragmentManager.beginTransaction()
        fragment = LiveWorldChatFragment.newInstance()
        fragment?.setListener(fragmentListener)
        // The fragment goes into the view with id R.id.world_chat_container through the activity's
        // fragment manager; the stored container reference is used only for the attachment check.
        transaction.add(R.id.world_chat_container, fragment!!, "LiveWorldChatFragment")
        // commit is asynchronous, so the pending flag is cleared only once the transaction has
        // actually run.
        transaction.runOnCommit { fragmentPending = false }
        fragmentPending = true
        transaction.commit()
    }

    fun getListener(): WorldChatListener? = listener

    fun getRoomId(): String? = roomId

    fun getRelatedId(): String? = relatedId

    fun getHostUid(): String? = hostUid

    fun getContainer(): FragmentContainerView? = container

    fun setListener(listener: WorldChatListener?) {
        this.listener = listener
    }

    //设置弹幕高度
    fun setDanmuFadeLength(danmuFadeLength: Int) {
        this.danmuFadeLength = danmuFadeLength
        // The new length is posted only while the container is visible. Otherwise it is just
        // stored and sent at the next onMessagesStart.
        if (container?.visibility == View.VISIBLE) {
            EventBusManager.getInstance().getEventBus().post(
                ChangeDanmuFadeLength(
                    this.danmuFadeLength,
                    2
                )
            )
        }
    }

    //重置弹幕高度
    fun resetDanmuFadeLength() {
        this.danmuFadeLength = defaultDanmuFadeLength
    }

    fun setVisibility(visibility: Int) {
        if (container == null) return
        if (visibility == View.VISIBLE) {
            // A request to show is applied only when the fragment is added and still has pending
            // messages, and is otherwise ignored. Any other visibility is applied at once.
            if (fragment?.isAdded == true && fragment?.hasPendingMessages() == true) {
                container?.visibility = visibility
            }
        } else {
            container?.visibility = visibility
        }
    }

    fun setContainer(container: FragmentContainerView?) {
        this.container = container
    }

    interface WorldChatListener {
        fun shouldIntercept(): Boolean
        fun onSenderClick(sender: AuchorBean?)
        fun getActivity(): FragmentActivity?
    }

    companion object {
        /**
         * 50dp converted to pixels once, when the class is first loaded.
         */
        private val defaultDanmuFadeLength = DisplayUtils.dip2px(50f)

        @JvmStatic
        fun getInstance(): WorldChatManager {
            return WorldChatManager()
        }
    }
}
