package com.bralefen.imchat.ui.onclicklistener;

/**
 * Menu choice of a chat message dialog: which item was picked and the message's entry id.
 */
public interface DialogOnclickListener {
    void onClick(int which, int entryId);
}
