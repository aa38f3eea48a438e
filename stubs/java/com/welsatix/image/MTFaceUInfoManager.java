package com.welsatix.image;

import java.util.HashMap;
import java.util.List;

/**
 * Stand-in for the media engine's face sticker config reader (a native part, like
 * MTGiftInfoManager): it reads no config (-1), so it has no textures and no image lists.
 */
public class MTFaceUInfoManager {
    public int initWithLocalConfig(String configPath) {
        return -1;
    }

    public int getTextureNum(int faceIndex) {
        return 0;
    }

    /** The image url lists of each sticker part, by part name. */
    public HashMap<String, List<List<String>>> getGiftUrlListArray() {
        return new HashMap<>();
    }

    public void clear() {
    }

    public void release() {
    }
}
