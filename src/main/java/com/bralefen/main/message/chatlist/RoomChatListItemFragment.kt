/*
 * Base room chat list page that routes item clicks, anchor bean and header lookups to a
 * RoomChatListFragmentListener set by its owner. It builds its view model and adapter with itself
 * as their listener. refreshData pushes the bean to the adapter, reloads sessions and redraws the
 * list.
 */
package com.bralefen.main.message.chatlist

import androidx.lifecycle.ViewModelProvider
import com.engine.logfile.LogManager
import com.bralefen.bean.AuchorBean
import com.bralefen.kotlin.fragment.createViewModelFactory
import com.bralefen.kotlin.fragment.fragmentScope
import com.bralefen.main.message.ChatSettingManager
import com.bralefen.main.message.chatlist.adapter.RoomChatListItemAdapter
import com.bralefen.main.message.chatlist.adapter.RoomChatListItemAdapterListener
import com.bralefen.main.message.chatlist.viewmodel.RoomChatListItemBaseViewModel

open class RoomChatListItemFragment(outerType: Int, showOnLine: Boolean) : ChatListItemFragment(outerType, showOnLine, false),
        RoomChatListItemAdapterListener, RoomChatListItemBaseViewModel.ChatListViewModelListener {

    constructor() : this(ChatType.getEmptyType(), ChatSettingManager.isOnlineShow())

    private var listener: RoomChatListFragmentListener? = null

    interface RoomChatListFragmentListener {

        fun getAuchorHeaderView(): RoomChatListAuchorHeaderView?

        fun getAuchorBean(): AuchorBean?

        fun onItemAction(position: Int, info: SealedChatList?): Boolean
    }

    /**
     * When no listener is set this returns false, so the click is not intercepted.
     */
    override fun interceptItemClick(position: Int, info: SealedChatList?): Boolean {
        return listener?.onItemAction(position, info) ?: false
    }

    fun getListener(): RoomChatListFragmentListener? {
        return listener
    }

    fun setListener(k: RoomChatListFragmentListener?) {
        this.listener = k
    }

    /**
     * The base page never supplies a header; RoomAllChatListItemFragment overrides this to ask its
     * listener.
     */
    override fun getAuchorHeaderView(): RoomChatListAuchorHeaderView? {
        return null
    }

    override fun getAuchorBean(): AuchorBean? {
        return listener?.getAuchorBean()
    }

    /**
     * The factory lambda builds the view model from this fragment's scope and chat type.
     */
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = createViewModelFactory(this, ChatListItemViewModel::class.java) { createViewModel() }

    private fun createViewModel(): ChatListItemViewModel {
        return RoomChatListItemBaseViewModel(fragmentScope(this), getChatType()).apply {
            setListener(this@RoomChatListItemFragment)
        }
    }

    /**
     * The adapter calls back into this fragment as RoomChatListItemAdapterListener and gets the
     * online-display flag.
     */
    override fun createAdapter(): ChatListItemAdapter {
        return RoomChatListItemAdapter(this, isShowOnLine())
    }

    fun refreshData() {
        // The bean is set before the reload and the full redraw, so the rebuilt rows see it; with
        // no listener, null is passed.
        getAdapter()?.setAnchorBean(getAuchorBean())
        // If getListViewModel throws, the error is logged and the method returns before reloading
        // or redrawing. The try expression yields the view model only on success.
        try {
            getListViewModel()
        } catch (e: Exception) {
            LogManager.getInstance().logException("BaseFragment", e)
            return
        }.reloadSessions()
        getAdapter()?.notifyDataSetChanged()
    }


}
