package com.bralefen.imchat.face.facehelper;

import android.graphics.Bitmap;

/**
 * One piece of a line laid out by EmojiHelper.layoutEmojiText: a run of plain text, or an emoji
 * drawn as [bitmap]; [width] is the width it takes in pixels.
 */
public class EmojiText {
    public String text;
    public Bitmap bitmap;
    public float width;

    public EmojiText(String text) {
        this.text = text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
