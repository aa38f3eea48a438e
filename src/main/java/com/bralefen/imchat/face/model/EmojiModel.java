package com.bralefen.imchat.face.model;

/**
 * Only title and coverUrl are filled by getHotGifs; other fields keep their defaults.
 */
public class EmojiModel {
    public String title;
    public String code;
    
    public String coverUrl;
    public int width;
    public int height;
    public int index;
    public int type;
    public int count = 0;
    /** Drawable of a built-in emoji (0 for one loaded from coverUrl). */
    public int resId;
}
