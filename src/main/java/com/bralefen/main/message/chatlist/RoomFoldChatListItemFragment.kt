/*
 * Room list page for the notice chat type, with online display off, that hands item clicks to an
 * optional listener. Without a listener, clicks are not intercepted.
 */
package com.bralefen.main.message.chatlist

class RoomFoldChatListItemFragment(outerType: Int) : ChatListItemFragment(outerType, false, false) {

    constructor() : this(ChatType.getNoticeType())

    private var listener: RoomFoldChatListFragmentListener? = null

    interface RoomFoldChatListFragmentListener {

        fun onItemAction(position: Int, info: SealedChatList?): Boolean

    }

    override fun interceptItemClick(position: Int, info: SealedChatList?): Boolean {
        return listener?.onItemAction(position, info) ?: false
    }

    fun setListener(k: RoomFoldChatListFragmentListener?){
        this.listener = k
    }
}
