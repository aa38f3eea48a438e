package com.bralefen.main.exploretag.nearby;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

/**
 * The row of city icons over the nearby feeds; its cells tell the {@link Listener} which city, or
 * the all-cities cell, was tapped. The list's spacing leaves it out.
 */
public class CityIconHorizonView extends HorizontalScrollView {

    public interface Listener {
        void onAllCityClick(View view);

        void onCityClick(CityIconManager.CityIconBean data, View view);
    }

    public CityIconHorizonView(Context context) {
        super(context);
    }

    public CityIconHorizonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
