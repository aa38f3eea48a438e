package com.bralefen.main;

import android.view.ViewGroup;

/**
 * Written for the build: the first commit lacks it. Once laid out, the part below the head fills
 * the screen from the head's top margin down, so the page scrolls (and pulls) as a whole.
 */
final class MeOtherViewRunnable implements Runnable {

    private final MeFragment fragment;

    MeOtherViewRunnable(MeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.destroyed) {
            return;
        }
        ViewGroup.LayoutParams params = fragment.otherView.getLayoutParams();
        params.height = fragment.screenHeight - fragment.headMarginTop;
        fragment.otherView.setLayoutParams(params);
    }
}
