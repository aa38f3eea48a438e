package com.bralefen.imchat.face.facehelper;

import com.bralefen.imchat.face.model.EmojiModel;

/**
 * Drag over the GIF emoji grid of the face panel: onGifTouch while the finger rests on an emoji
 * (its position in the grid and the touch coordinates), onGifRelease when the drag ends.
 */
public interface GitTouchListener {
    void onGifTouch(EmojiModel info, int position, float x, float y, float width, float height);

    void onGifRelease();
}
