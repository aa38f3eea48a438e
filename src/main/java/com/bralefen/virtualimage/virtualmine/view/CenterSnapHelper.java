package com.bralefen.virtualimage.virtualmine.view;

import android.support.v7.widget.LinearSnapHelper;

/** Stops a fling with the nearest cell in the centre. */
public class CenterSnapHelper extends LinearSnapHelper {
}
