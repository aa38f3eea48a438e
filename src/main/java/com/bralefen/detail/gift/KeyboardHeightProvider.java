package com.bralefen.detail.gift;

import android.app.Activity;

import com.bralefen.keybroad.SoftKeyboardHeightProvider;

/**
 * Measures the soft keyboard of an activity while started (an invisible full-height popup that
 * the keyboard resizes, see SoftKeyboardHeightProvider) and tells the observer each new height
 * together with the screen orientation.
 */
public class KeyboardHeightProvider {
    private final Activity activity;
    private final SoftKeyboardHeightProvider provider;
    private KeyboardHeightObserver observer;

    public KeyboardHeightProvider(Activity activity) {
        this.activity = activity;
        this.provider = new SoftKeyboardHeightProvider(activity);
        provider.setListener(height -> {
            KeyboardHeightObserver o = observer;
            if (o != null) {
                o.onKeyboardHeightChanged(height, this.activity.getResources().getConfiguration().orientation);
            }
        });
    }

    public void start() {
        provider.show();
    }

    /** Stops measuring; start measures again. */
    public void close() {
        provider.dismiss();
    }

    public void setKeyboardHeightObserver(KeyboardHeightObserver observer) {
        this.observer = observer;
    }
}
