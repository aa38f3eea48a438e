/*
 * Callback for title taps; the host finds the tab from v.
 */
package com.bralefen.main.exploretag.video;

import android.view.View;

public interface ExploreVideoMultiTitleView$Listener {
    void onTitleClick(View v, ExploreVideoFragItem item);
}
