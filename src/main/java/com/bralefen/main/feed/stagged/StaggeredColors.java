package com.bralefen.main.feed.stagged;

import android.graphics.Color;

import java.util.Random;

/**
 * Background colours for covers of the staggered feed while their image loads: {@link #getColor()}
 * picks one of a few soft tones at random, so that neighbouring empty cells differ;
 * {@link #getPlaceholderColor()} is the one neutral tone for places that want no variety.
 */
public final class StaggeredColors {

    private static final int[] COLORS = {
            Color.parseColor("#FFE9E4F5"),
            Color.parseColor("#FFE3EEF9"),
            Color.parseColor("#FFF9E9E4"),
            Color.parseColor("#FFE6F4EA"),
            Color.parseColor("#FFF7F0DE"),
            Color.parseColor("#FFF2E4EE"),
    };

    private static final int PLACEHOLDER_COLOR = Color.parseColor("#FFF2F2F2");

    private static final Random RANDOM = new Random();

    private StaggeredColors() {
    }

    public static int getColor() {
        return COLORS[RANDOM.nextInt(COLORS.length)];
    }

    public static int getPlaceholderColor() {
        return PLACEHOLDER_COLOR;
    }
}
