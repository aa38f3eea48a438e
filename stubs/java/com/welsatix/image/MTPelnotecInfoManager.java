package com.welsatix.image;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the media engine's pelnotec config reader (a native part, like MTGiftInfoManager):
 * it reads no config (-1), lists no images and has no basic config.
 */
public class MTPelnotecInfoManager {
    public int initWithLocalConfig(String configFile) {
        return -1;
    }

    public List<String> getImageUrl() {
        return new ArrayList<>();
    }

    public String getPropertyImageUrl() {
        return null;
    }

    public MTPelnotecInfoBean.MTBasicPelnotecConfigBean getBasicPelnotecConfigBean() {
        return null;
    }

    public void release() {
    }
}
