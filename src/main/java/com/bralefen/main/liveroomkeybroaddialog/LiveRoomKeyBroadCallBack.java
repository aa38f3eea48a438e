package com.bralefen.main.liveroomkeybroaddialog;

import android.view.View;

/**
 * Written for the build: told by a room's text input when its text changes and when the soft
 * keyboard opens or closes (with the keyboard's height in pixels, 0 when closed).
 */
public interface LiveRoomKeyBroadCallBack {
    void onContentChanged(String content);

    void OnSoftKeyboardStateChangedForViewMeasure(boolean isKeyBoardShow, int height);

    /** The keyboard state as another source than the input's own measuring reports it. */
    void OnSoftKeyboardStateChangedForOther(boolean isKeyBoardShow, int height);

    /** A button of the input bar was clicked (the emoji button: R.id.input_emoji_button). */
    void keyBroadOnClick(View v);

    /** The user asked to switch to another account from the input. */
    void onSwitchAccount();

    /** The text the user sent from the input. */
    default void onSend(String content) {
    }
}
