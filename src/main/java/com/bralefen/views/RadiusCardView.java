package com.bralefen.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.cardview.widget.CardView;

/**
 * A card with rounded corners (8dp unless the layout sets cardCornerRadius) and no shadow.
 */
public class RadiusCardView extends CardView {

    public RadiusCardView(Context context) {
        this(context, null);
    }

    public RadiusCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getRadius() == 0f) {
            setRadius(8 * context.getResources().getDisplayMetrics().density);
        }
        setCardElevation(0f);
    }
}
