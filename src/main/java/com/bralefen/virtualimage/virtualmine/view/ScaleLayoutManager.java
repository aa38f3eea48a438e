package com.bralefen.virtualimage.virtualmine.view;

import android.content.Context;

/** The paging list of virtual images. */
public class ScaleLayoutManager extends ViewPagerLayoutManager {
    public ScaleLayoutManager(Context context, int orientation) {
        super(context, orientation);
    }
}
