package com.bralefen.imchat.face.facehelper;

import java.util.ArrayList;
import java.util.List;

/**
 * A line of text and emojis laid out to fit a width (EmojiHelper.layoutEmojiText): its pieces in
 * order and the width they take together.
 */
public class PaintEmojiList {
    public List<EmojiText> texts = new ArrayList<EmojiText>();
    public float width;
}
