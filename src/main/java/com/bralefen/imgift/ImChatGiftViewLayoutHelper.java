package com.bralefen.imgift;

import android.view.View;
import android.view.ViewGroup;

/**
 * Keeps the IM chat gift panel's content container and the space under it for the panel's
 * layout.
 */
public class ImChatGiftViewLayoutHelper {
    private ViewGroup container;
    private View bottomSpace;

    public void attach(ViewGroup container, View bottomSpace) {
        this.container = container;
        this.bottomSpace = bottomSpace;
    }
}
