/*
 * Callbacks receiving the EmojiModel when an emoji is selected, sent or cancelled.
 */
package com.bralefen.imchat.face.facehelper;

import com.bralefen.imchat.face.model.EmojiModel;

public interface EmojiOnSendListener {
    void onEmojiSelected(EmojiModel emojiModel);
    void onEmojiSent(EmojiModel emojiModel);
    void onEmojiCancelled(EmojiModel emojiModel);
}
