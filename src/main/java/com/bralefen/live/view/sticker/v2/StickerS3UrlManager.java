package com.bralefen.live.view.sticker.v2;

import java.util.HashMap;
import java.util.Map;

/** The uploaded url of each sticker image, so an image is uploaded once. */
public class StickerS3UrlManager {
    private static final StickerS3UrlManager instance = new StickerS3UrlManager();
    private final Map<String, String> urls = new HashMap<>();

    public static StickerS3UrlManager getInstance() {
        return instance;
    }

    public synchronized String getS3Url(String path) {
        return urls.get(path);
    }

    public synchronized void cacheS3Url(String path, String url) {
        urls.put(path, url);
    }
}
