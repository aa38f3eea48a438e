/*
 * Specialises the room chat list page for the empty chat type. It decides deletability and
 * emptiness around an item of type 18 and looks users up by uid. The header view and anchor bean
 * come from the listener the owning fragment sets. Its own view model is built with this fragment
 * as the view model's listener.
 */
package com.bralefen.main.message.chatlist

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import com.engine.logfile.LogManager
import com.bralefen.bean.AuchorBean
import com.bralefen.kotlin.fragment.createViewModelFactory
import com.bralefen.kotlin.fragment.fragmentScope
import com.bralefen.main.message.ChatSettingManager
import com.bralefen.main.message.chatlist.adapter.RoomChatListItemAdapterListener
import com.bralefen.main.message.chatlist.viewmodel.RoomChatListItemViewModel

class RoomAllChatListItemFragment(outerType: Int, showOnLine: Boolean) : RoomChatListItemFragment(outerType, showOnLine), RoomChatListItemAdapterListener {

    constructor() : this(ChatType.getEmptyType(), ChatSettingManager.isOnlineShow())

    /**
     * Only position 1 gets its own rule: it is deletable when the list's first item has type 18,
     * and an absent or empty list gives false. Every other position follows the base class.
     */
    override fun isItemDeletable(position: Int): Boolean {
        if (position != 1) {
            return super.isItemDeletable(position)
        }
        return chatList?.takeIf { it.isNotEmpty() }?.first()?.type == 18
    }

    fun containsUid(uid: String?): Boolean {
        uid ?: return false
        if (uid.isEmpty()) {
            return false
        }
        // Only UserChat entries are compared, and a null or empty uid has already returned false.
        // An exception during the scan is logged, and the method falls through to false.
        chatList?.also { list ->
            try {
                for (seal in list) {
                    if (seal is UserChat) {
                        val user = seal.auchorBean
                        if (TextUtils.equals(uid, user?.uid)) {
                            return true
                        }
                    }
                }
            } catch (e: Exception) {
                LogManager.getInstance().logException("BaseFragment", e)
            }
        }

        return false
    }

    /**
     * The base class returns null here; forwarding to the listener lets updateEmptyState see a
     * header.
     */
    override fun getAuchorHeaderView(): RoomChatListAuchorHeaderView? {
        return getListener()?.getAuchorHeaderView()
    }

    override fun getAuchorBean(): AuchorBean? {
        return getListener()?.getAuchorBean()
    }

    private fun createViewModel(): ChatListItemViewModel {
        return RoomChatListItemViewModel(fragmentScope(this), getChatType()).apply {
            setListener(this@RoomAllChatListItemFragment)
        }
    }

    /**
     * The base class's createViewModel is private, so this property is overridden to build the
     * RoomChatListItemViewModel subtype instead.
     */
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = createViewModelFactory(this, ChatListItemViewModel::class.java) { createViewModel() }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        return view
    }

    /**
     * Example: one item of type 18 with no header view, or a header showing nothing, shows the
     * empty view. Two items of any type hide it.
     */
    override fun updateEmptyState(chatList: List<SealedChatList>) {
        val size = chatList.size
        if (size <= 0) {
            showEmptyView()
            return
        }
        if (size > 1) {
            hideEmptyView()
            return
        }

        if (chatList[0].type == 18) {
            // a single item of type 18 counts as empty unless the header shows content
            val headerView = getListener()?.getAuchorHeaderView()
            if (headerView == null || !headerView.hasVisibleContent()) {
                showEmptyView()
                return
            }
        }
        hideEmptyView()
    }

}
