/*
 * Fades stacked cards by setting alpha from each card's position in a StackLayout.
 */
package com.bralefen.views.stackcard.transformer;

import android.view.View;

import com.bralefen.views.stackcard.StackLayout;

/**
 * PageTransformer that changes the alpha property of Views in a StackLayout.
 */
public final class AlphaTransformer extends StackLayout.PageTransformer {
    private float startAlpha = 0f;
    private float endAlpha = 1f;

    public AlphaTransformer(float startAlpha, float endAlpha) {
        this.startAlpha = startAlpha;
        this.endAlpha = endAlpha;
    }

    public AlphaTransformer() {
        this(0f, 1f);
    }

    @Override
    public void transformPage(View view, float position, boolean isForwardChange) {
        if (position > -1f && position <= 0) {
            view.setVisibility(View.VISIBLE);
            // For the card being moved out (-1 < position <= 0), alpha scales linearly. With the
            // defaults 0 and 1, position -0.5 gives 1 - 1 * 0.5 = 0.5.
            view.setAlpha(endAlpha - (endAlpha - startAlpha) * Math.abs(position));
        } else {
            // Other positions fade a quarter per step from endAlpha: position 1 gives 0.75 and
            // position 2 gives 0.5 with the default endAlpha of 1.
            float alpha = endAlpha - position / 4;
            view.setAlpha(alpha);
        }
    }

}
