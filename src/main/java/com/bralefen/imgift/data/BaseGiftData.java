package com.bralefen.imgift.data;

import android.view.View;

/**
 * State of one view of the gift panel's top area; its manager sets the visibility that the view
 * shows. Views start hidden.
 */
public class BaseGiftData {
    public int visibility = View.GONE;
}
