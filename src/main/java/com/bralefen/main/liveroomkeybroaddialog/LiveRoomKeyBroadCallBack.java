package com.bralefen.main.liveroomkeybroaddialog;

/**
 * Written for the build: told by a room's text input when its text changes and when the soft
 * keyboard opens or closes (with the keyboard's height in pixels, 0 when closed).
 */
public interface LiveRoomKeyBroadCallBack {
    void onContentChanged(String content);

    void OnSoftKeyboardStateChangedForViewMeasure(boolean isKeyBoardShow, int height);
}
