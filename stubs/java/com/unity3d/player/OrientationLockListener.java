package com.unity3d.player;

import android.content.Context;

/**
 * Stand-in for one of the Unity engine's device helpers: it only keeps the context it works for
 * (field a, as the engine names it).
 */
public class OrientationLockListener {
    Context a;
    Context b;

    public OrientationLockListener(Context context) {
        a = context;
        b = context;
    }
}
