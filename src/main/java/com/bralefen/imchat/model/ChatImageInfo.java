package com.bralefen.imchat.model;

/**
 * Where an image row finds its picture: the original (a local file while it uploads, then its
 * URL) and a preview for remote originals.
 */
public class ChatImageInfo {
    public String originalPath;
    public String previewPath;
}
