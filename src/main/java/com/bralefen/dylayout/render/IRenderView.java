package com.bralefen.dylayout.render;

import android.content.Context;
import android.view.View;

/** The Android side of a dynamic-layout view: builds, updates and releases its view. */
public interface IRenderView {
    View getView();

    View createView(Context context);

    /** Builds the view and readies it for the layout; a render view that only builds needs no more. */
    default View initView(Context context) {
        return createView(context);
    }

    void updateView(Context context, boolean forceLayoutChanged);

    void onDestroy();
}
