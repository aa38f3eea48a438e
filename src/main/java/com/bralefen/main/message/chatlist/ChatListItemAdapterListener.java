package com.bralefen.main.message.chatlist;

import com.bralefen.bean.AuchorBean;

/** What a conversation list's rows report to the screen that shows them. */
public interface ChatListItemAdapterListener {

    void onItemClick(int position, SealedChatList info);

    void onItemLongClick(int position, SealedChatList bean);

    /** Whether the row at position may be deleted in the selection mode. */
    boolean isItemDeletable(int position);

    /** The anchor of the room the list is shown in, null outside a room. */
    AuchorBean getAuchorBean();
}
