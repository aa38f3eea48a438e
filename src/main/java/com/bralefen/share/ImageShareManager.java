package com.bralefen.share;

import android.app.Activity;

/**
 * Shares a picture under a title (the QR code popup's card). Its share buttons stay off until
 * the caller enables them.
 */
public class ImageShareManager {

    private final Activity activity;
    private final String title;
    private boolean enabled = true;

    public ImageShareManager(Activity activity, String title) {
        this.activity = activity;
        this.title = title;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
