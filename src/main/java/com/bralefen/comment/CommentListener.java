package com.bralefen.comment;

/**
 * Implemented by the screens whose layout (MyListenerRelativeLayout) watches the soft keyboard:
 * the toolbar is hidden while the keyboard is up and shown again when it goes down.
 */
public interface CommentListener {
    void showToolbar();

    void hideToolbar();
}
