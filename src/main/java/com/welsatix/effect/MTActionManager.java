package com.welsatix.effect;

import android.graphics.PointF;

import com.welsatix.base.MTJSONUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/**
 * Plays a template's timeline (its effect.cfg, JSON) on a listener: {"duration": seconds,
 * "actions": [{"time": seconds, "effect": name} | {"time": s, "anchor": [x, y]} | {"time": s,
 * "scale": s}]}. Each update() hands on the actions whose time passed since the last one; with a
 * duration, the timeline starts over at its end.
 */
public class MTActionManager {
    static class Config {
        double duration;
        List<Action> actions;
    }

    static class Action {
        double time;
        String effect;
        float[] anchor;
        Double scale;
    }

    private Config mConfig;
    private MTActionTargetListener mListener;
    private long mStartTime;
    private double mLastTime;

    /** 0, or -1 when the file is missing or no timeline. */
    public int init(String cfgPath, MTActionTargetListener listener) {
        try {
            mConfig = MTJSONUtils.fromJson(new String(Files.readAllBytes(new File(cfgPath).toPath()), StandardCharsets.UTF_8), Config.class);
        } catch (Exception e) {
            mConfig = null;
        }
        if (mConfig == null || mConfig.actions == null || listener == null) {
            mConfig = null;
            return -1;
        }
        mListener = listener;
        mStartTime = System.currentTimeMillis();
        mLastTime = -1;
        return 0;
    }

    public void update() {
        if (mConfig == null) {
            return;
        }
        double now = (System.currentTimeMillis() - mStartTime) / 1000.0;
        if (mConfig.duration > 0 && now >= mConfig.duration) {
            fire(mLastTime, mConfig.duration);
            mStartTime += (long) (mConfig.duration * 1000);
            now -= mConfig.duration;
            mLastTime = -1;
        }
        fire(mLastTime, now);
        mLastTime = now;
    }

    private void fire(double from, double to) {
        for (Action action : mConfig.actions) {
            if (action.time <= from || action.time > to) {
                continue;
            }
            if (action.anchor != null && action.anchor.length >= 2) {
                mListener.onNotifyAnchor(new PointF(action.anchor[0], action.anchor[1]));
            }
            if (action.scale != null) {
                mListener.onNotifyScale(action.scale);
            }
            if (action.effect != null) {
                mListener.onNotifyEffect(action.effect);
            }
        }
    }

    public void done() {
        mConfig = null;
        mListener = null;
    }
}
