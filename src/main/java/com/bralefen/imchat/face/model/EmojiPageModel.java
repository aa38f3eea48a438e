/*
 * Holds one page of an emoji grid: its emojis and its page index.
 */
package com.bralefen.imchat.face.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Emoji页面
 */
public class EmojiPageModel {
    public List<EmojiModel> emojis = new ArrayList<EmojiModel>();
    public int pageIndex;
}
