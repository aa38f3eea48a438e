package com.welsatix.ogre.base;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for a scene of the Ogre 3D engine. The engine is not in the build: the scene keeps the
 * config text it loads and the names it is given, and renders nothing.
 */
public class MTOgreScene {
    private String config;
    private String baseRes;
    private String commonConfig;
    private float frameGap;
    private final List<String> begins = new ArrayList<>();
    private final List<String> items = new ArrayList<>();

    /** 0 when the config text is there, -1 when it is empty. */
    public int load(String config) {
        if (config == null || config.isEmpty()) {
            return -1;
        }
        this.config = config;
        return 0;
    }

    public void setFrameGap(float frameGap) {
        this.frameGap = frameGap;
    }

    public void setBaseRes(String baseRes) {
        this.baseRes = baseRes;
    }

    public void setCommonConfig(String commonConfig) {
        this.commonConfig = commonConfig;
    }

    public void addSceneBegin(String name) {
        begins.add(name);
    }

    public void setThumbnailSeq(String dir, String prefix, int start) {
    }

    public void addSceneItem(String name) {
        items.add(name);
    }

    public String getSceneConfig() {
        return config;
    }

    public void setDuration(float duration) {
    }

    public void setColorFade(float duration, float fadeIn, float fadeOut) {
    }

    public void setPosition(float x, float y, float width, float height) {
    }

    public void storySetEndDeviate(float deviate) {
    }

    public void storySetRepeatCnt(int count) {
    }

    public void storyBuildSegBegin() {
    }

    public void storySetSegMagicName(String name) {
    }

    public void storySetSegLoop(boolean loop) {
    }

    public void storySetSegDuration(int duration) {
    }

    public void storyAddSegRole(String name, String baseDir, String config, int mirror) {
    }

    public void storySegRoleAddSplice(float time, String unit, int type) {
    }

    public void storyAddSegEffect(String name, String baseDir, String config, int mirror) {
    }

    public void storySegEffectAddSplice(float time, String unit) {
    }

    public void storyBuildSegEnd() {
    }
}
