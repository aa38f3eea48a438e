package com.bralefen.living;

/** What the chat of the live screen ({@link ChatManager}) tells the screen to show. */
interface LivingCallback {
    void onCommentEvent(CommentEvent event);

    void onShareEvent(ChangeEvent event);
}
