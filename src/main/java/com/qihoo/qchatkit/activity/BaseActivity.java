package com.qihoo.qchatkit.activity;

/**
 * Base of the group chat screens: the app's own activity base (status bar, page style,
 * permission and lifecycle handling).
 */
public class BaseActivity extends com.bralefen.base.BaseActivity {

    /** Set once the screen is destroyed, so late answers of requests are dropped. */
    protected boolean onDestroy;

    @Override
    protected void onDestroy() {
        onDestroy = true;
        super.onDestroy();
    }
}
