package com.bralefen.utils;

/** Hears a finished touch (up or cancel) on a TextViewButton. */
public interface TouchListener {
    void onTouch(TextViewButton button);
}
