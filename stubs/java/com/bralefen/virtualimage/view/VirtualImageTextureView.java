package com.bralefen.virtualimage.view;

import android.content.Context;
import android.view.TextureView;

/**
 * Stand-in for the virtual-image renderer: a texture view that plays the guard's image frames with
 * the native renderer, which the build can't have. Only the frame array that the guard pendant
 * passes around is kept; it holds nothing here.
 */
public class VirtualImageTextureView extends TextureView {

    public VirtualImageTextureView(Context context) {
        super(context);
    }

    /** The rendered frames of one virtual image. */
    public static class PngVirtualArray {
    }
}
