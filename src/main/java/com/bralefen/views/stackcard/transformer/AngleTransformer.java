/*
 * Swings stacked cards like a turntable, rotating each card about the bottom centre of its parent
 * by an angle taken from its position in the StackLayout.
 */
package com.bralefen.views.stackcard.transformer;

import android.view.View;

import com.bralefen.views.stackcard.StackLayout;

/**
 * Card turntable effect
 */
public final class AngleTransformer extends StackLayout.PageTransformer {
    private float startAngle = -30f;
    private float endAngle = 0f;

    public AngleTransformer(float startAngle, float endAngle) {
        this.startAngle = startAngle;
        this.endAngle = endAngle;
    }

    public AngleTransformer() {
        this(-30f, 0f);
    }

    @Override
    public void transformPage(View view, float position, boolean isForwardChange) {
        View parent = (View) view.getParent();
        int width = parent.getMeasuredWidth();
        int height = parent.getMeasuredHeight();
        // The pivot comes from the parent's measured size, not the card's own size, so every card
        // turns about the same bottom-centre point. The width is halved with integer division.
        view.setPivotX(width / 2);
        view.setPivotY(height);
        if (position > -1f && position <= 0) {
            view.setVisibility(View.VISIBLE);
            // With the defaults -30 and 0, position -0.5 gives 0 - 30 * 0.5 = -15 degrees. A
            // backward change flips the sign to +15.
            float rotation = endAngle - (endAngle - startAngle) * Math.abs(position);
            view.setRotation(rotation * (isForwardChange ? 1 : -1));
        } else {
            // Cards outside the moving range are reset to the resting endAngle.
            view.setRotation(endAngle);
        }
    }
}
