package com.bralefen.utils;

/** Hears a tap on a TextViewButton: a touch that ends with up (a cancelled one is not told). */
public interface TouchListener {
    void onTouch(TextViewButton button);
}
