package com.unity3d.player;

import android.content.Context;

/**
 * Stand-in for one of the Unity engine's device helpers: it only keeps the context it works for
 * (field a, as the engine names it).
 */
public class Camera2Wrapper {
    Context a;

    public Camera2Wrapper(Context context) {
        a = context;
    }
}
