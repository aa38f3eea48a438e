package com.bralefen.views;

/** Told by ScrollerRelativeLayout when its page has scrolled up (live mode) or back down (ready mode). */
public interface LiveModeListener {
    void showLiveMode();

    void showReadyMode();
}
