package com.bralefen.info;

import java.util.List;

/**
 * The animation config of a virtual image scene: the actions it can play and the animation
 * sequence it plays, each a key (the action's unit) with its duration in ms.
 */
public class AniConfigInfo {
    private List<AnimateBean> actions;
    private List<AnimateBean> animate;

    public List<AnimateBean> getActions() {
        return actions;
    }

    public void setActions(List<AnimateBean> actions) {
        this.actions = actions;
    }

    public List<AnimateBean> getAnimate() {
        return animate;
    }

    public void setAnimate(List<AnimateBean> animate) {
        this.animate = animate;
    }

    public static class AnimateBean {
        private String key;
        private long duration;

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public long getDuration() {
            return duration;
        }

        public void setDuration(long duration) {
            this.duration = duration;
        }
    }
}
