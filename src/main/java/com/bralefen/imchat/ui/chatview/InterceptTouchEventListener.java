package com.bralefen.imchat.ui.chatview;

/**
 * Asked by the chat list when a touch starts, with the touch's height on the screen (raw y);
 * returning true takes the touch from the list (the chat view closes its panels instead).
 */
public interface InterceptTouchEventListener {
    boolean onInterceptTouchEvent(int rawY);
}
