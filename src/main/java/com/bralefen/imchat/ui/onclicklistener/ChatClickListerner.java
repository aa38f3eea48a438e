package com.bralefen.imchat.ui.onclicklistener;

/**
 * Told by a chat view when the user leaves it: eventType 1 for the back/return button, 0 for the
 * close button or a request to close.
 */
public interface ChatClickListerner {
    void onChatClick(int eventType);
}
