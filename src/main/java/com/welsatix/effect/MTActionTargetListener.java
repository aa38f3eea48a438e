package com.welsatix.effect;

import android.graphics.PointF;

/**
 * What an MTActionManager's template drives: it asks for a named anchor and an audio pulse, and
 * tells of the camera's anchor (parts of the target) and scale and of the effect to show.
 */
public interface MTActionTargetListener {
    PointF onRequireAnchor(String name);

    int onNotifyAnchor(PointF point);

    int onNotifyScale(double scale);

    int onNotifyEffect(String name);

    double onRequireAudioPulse(String name);
}
