/*
 * Dialog-hosted chat page that builds room list fragments for its tabs and registers itself as
 * their listener. It forwards their clicks and anchor-bean lookups to a PopupChatFragmentListener.
 * Switching to a page refreshes that page, and the close icon calls the listener's onClosed. It
 * keeps the fragment from createAllFragment so callers can reach it.
 */
package com.bralefen.main.message.chatlist

import android.os.Bundle
import android.view.View
import com.bralefen.R
import com.bralefen.bean.AuchorBean
import com.bralefen.main.message.ChatSettingManager

class RoomMessageDialogChatFragment : ChatFragment(ChatSettingManager.isOnlineShow(),false) {

    private var popupListener: PopupChatFragmentListener? = null
    private var allChatListFragment:RoomAllChatListItemFragment? = null
    /**
     * Positions from 1 up to the last page are refreshed when they hold a
     * RoomChatListItemFragment. Position 0, and pages such as RoomFoldChatListItemFragment, get
     * only the base behaviour.
     */
    override fun onPageChanged(position: Int) {
        super.onPageChanged(position)
        if (position in 1 until pageFragments.size) {
            (pageFragments[position] as? ChatListItemFragment)?.takeIf {
                it is RoomChatListItemFragment
            }?.also {
                (it as RoomChatListItemFragment).refreshData()
            }
            return
        }

    }

    override fun createStrangerFragment(): RoomChatListItemFragment {
        return RoomChatListItemFragment(ChatType.getInfoType(), isShowOnLine()).apply {
            setListener(this@RoomMessageDialogChatFragment)
        }
    }

    /**
     * The reference is stored before it is returned so getAllChatListFragment can hand it out; it
     * stays null until this runs.
     */
    override fun createAllFragment(): ChatListItemFragment {
        return RoomAllChatListItemFragment(ChatType.getEmptyType(), isShowOnLine()).apply {
            allChatListFragment = this
            setListener(this@RoomMessageDialogChatFragment)
        }
    }

    override fun createFriendFragment(): RoomChatListItemFragment {
        return RoomChatListItemFragment(ChatType.getDynamicType(), isShowOnLine()).apply {
            setListener(this@RoomMessageDialogChatFragment)
        }
    }

    override fun createFollowFragment(): RoomChatListItemFragment {
        return RoomChatListItemFragment(ChatType.getGroupType(), isShowOnLine()).apply {
            setListener(this@RoomMessageDialogChatFragment)
        }
    }

    fun getAllChatListFragment():RoomAllChatListItemFragment? = allChatListFragment

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        getTopSecondSelectView()?.apply {
            setRightIcon(R.drawable.chat_dialog_close)
        }

        // With no popup listener set, the close click does nothing.
        getTopSecondSelectView()?.setRightClick { view ->
            popupListener?.onClosed()
        }

        getTopSecondSelectView()?.setDividerVisible()
    }

    fun setPopupListener(t: PopupChatFragmentListener?) {
        this.popupListener = t
    }

    interface PopupChatFragmentListener {

        fun getAuchorBean(): AuchorBean?

        fun onItemAction(position: Int, info: SealedChatList?): Boolean

        fun onClosed()

    }

    override fun onItemAction(position: Int, info: SealedChatList?): Boolean {
        return popupListener?.onItemAction(position, info) ?: false
    }

    /**
     * Returning null makes RoomAllChatListItemFragment, which asks this listener for the header,
     * treat a lone type-18 item as empty.
     */
    override fun getAuchorHeaderView(): RoomChatListAuchorHeaderView? {
        return null
    }

    override fun getAuchorBean(): AuchorBean? {
        return popupListener?.getAuchorBean()
    }

    companion object
}
