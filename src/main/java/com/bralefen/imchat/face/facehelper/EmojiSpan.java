/*
 * Pairs spanned text with offsets {emoji count, replaced characters}.
 */
package com.bralefen.imchat.face.facehelper;

import android.text.SpannableString;

public class EmojiSpan {
    public SpannableString text;
    public int[] offsets = new int[2];
}
