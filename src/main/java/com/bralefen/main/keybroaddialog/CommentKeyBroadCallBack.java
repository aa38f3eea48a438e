package com.bralefen.main.keybroaddialog;

import android.view.View;

/**
 * Written for the build: told by a comment keyboard when the keyboard opens or closes (its height,
 * 0 when closed), when a module button is clicked, when the text is sent (true when it was taken,
 * so the field is cleared) and when the field's text is handed back on closing.
 */
public interface CommentKeyBroadCallBack {

    void onKeyBroadChange(boolean isOpenKeyBroad, int keyBroadHeight);

    void keyBroadOnClick(View view);

    boolean onSend(String content);

    void onTextChange(String content);
}
