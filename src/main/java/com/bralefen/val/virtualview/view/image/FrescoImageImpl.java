package com.bralefen.val.virtualview.view.image;

import android.content.Context;

import com.tmall.wireless.vaf.virtualview.view.image.NativeImageImp;

/** The native image view of a Tangram card's image; the card loader loads its picture into it. */
public class FrescoImageImpl extends NativeImageImp {
    public FrescoImageImpl(Context context) {
        super(context);
    }
}
