package com.bralefen.imchat.ui.onclicklistener;

/**
 * Told when a panel of the chat screen (such as the gift panel) closes, so that the chat view
 * can tidy up its input panels.
 */
public interface CloseListener {
    void onClose();
}
