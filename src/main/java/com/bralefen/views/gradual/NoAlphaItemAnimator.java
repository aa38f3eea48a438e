package com.bralefen.views.gradual;

import androidx.recyclerview.widget.DefaultItemAnimator;

/**
 * Item animator of the gift lists: adds, moves and removes animate as usual, but a changed item
 * is redrawn in place instead of cross-fading, so a rebound cell does not blink.
 */
public class NoAlphaItemAnimator extends DefaultItemAnimator {

    public NoAlphaItemAnimator() {
        setSupportsChangeAnimations(false);
    }
}
