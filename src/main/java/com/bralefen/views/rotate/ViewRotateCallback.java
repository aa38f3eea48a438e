package com.bralefen.views.rotate;

/** Told by a {@link RotateRelativeLayout} when the screen turns between portrait and landscape. */
public interface ViewRotateCallback {

    void onRotate(boolean landscape);
}
