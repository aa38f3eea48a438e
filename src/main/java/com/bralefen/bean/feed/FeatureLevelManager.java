/*
 * Groups five int feature levels, numbered 0 to 4, from normal up to viewer-side rendering.
 */
package com.bralefen.bean.feed;

public class FeatureLevelManager {
    public static final int FEATURE_LEVEL_NORMAL = 0;
    public static final int FEATURE_LEVEL_TUYA = 1;
    public static final int FEATURE_LEVEL_3D = 2;
    public static final int FEATURE_LEVEL_VIRTUAL = 3;
    public static final int FEATURE_LEVEL_WATCH_RENDER = 4;//观众渲染
}
