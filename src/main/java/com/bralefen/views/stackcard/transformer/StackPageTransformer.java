package com.bralefen.views.stackcard.transformer;

import android.view.View;

import com.bralefen.views.stackcard.StackLayout;

/**
 * Stacks the cards: the top card at maxScale, each card behind smaller, down to minScale for the
 * last of stackCount cards, and shifted down by its lost scale so that its bottom edge shows below
 * the card in front. With (0.8, 0.9, 3) the cards are 0.9, 0.85 and 0.8. Cards past the stack are
 * hidden.
 */
public final class StackPageTransformer extends StackLayout.PageTransformer {
    private final float minScale;
    private final float maxScale;
    private final int stackCount;

    public StackPageTransformer(float minScale, float maxScale, int stackCount) {
        this.minScale = minScale;
        this.maxScale = maxScale;
        this.stackCount = stackCount;
    }

    @Override
    public void transformPage(View view, float position, boolean isForwardChange) {
        View parent = (View) view.getParent();
        int width = parent.getMeasuredWidth();
        int height = parent.getMeasuredHeight();
        view.setPivotX(width / 2);
        view.setPivotY(height);
        if (position >= stackCount) {
            view.setVisibility(View.INVISIBLE);
            return;
        }
        view.setVisibility(View.VISIBLE);
        // The top card, dragged or not, keeps the full scale.
        float depth = Math.max(position, 0f);
        float step = stackCount > 1 ? (maxScale - minScale) / (stackCount - 1) : 0f;
        float scale = maxScale - step * depth;
        view.setScaleX(scale);
        view.setScaleY(scale);
        view.setTranslationY(step * depth * height);
    }
}
