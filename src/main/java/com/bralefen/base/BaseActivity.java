package com.bralefen.base;

/** The base of the app's plain screens (fan groups, city list, dialogs shown as activities). */
public class BaseActivity extends BaseFragmentActivity {
    /** Told by the live room whether its video is landscape; a screen that shows H5 plugins over it overrides this. */
    public void showH5Plugin(boolean landscapeVideo) {
    }
}
