package com.welsatix.glesutils;

/** Stand-in for the media library's GL shape (its vertex arrays): it only names its prefab. */
public class Drawable2d {
    public enum Prefab { TRIANGLE, RECTANGLE, FULL_RECTANGLE }

    private final Prefab mPrefab;

    public Drawable2d(Prefab prefab) {
        mPrefab = prefab;
    }

    public Prefab getPrefab() {
        return mPrefab;
    }
}
