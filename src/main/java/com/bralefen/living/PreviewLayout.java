package com.bralefen.living;

import android.content.Context;

/** The size the camera preview is laid out at. */
final class PreviewLayout {
    int width;
    int height;

    PreviewLayout(Context context) {
    }
}
