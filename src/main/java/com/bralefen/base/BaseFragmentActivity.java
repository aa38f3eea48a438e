package com.bralefen.base;

import androidx.fragment.app.FragmentActivity;

/** The common base of the app's AndroidX fragment activities. */
public class BaseFragmentActivity extends FragmentActivity {

    /** The page's look; a page sets it from defaultPageStyle before building its views. */
    protected int pageStyle;

    protected final int defaultPageStyle = 0;

    /** Whether the app's snack bars may show over this page; a page turns them off before onCreate. */
    protected boolean showSnakBar = true;

    public void showSnakBar(boolean show) {
        this.showSnakBar = show;
    }

    /** Whether the activity is finishing or gone, so that nothing should be shown over it. */
    public boolean isActivityFinished() {
        return isFinishing() || isDestroyed();
    }

    /** Whether the back key may close this page; a page that must stay returns false. */
    protected boolean allowBackPress() {
        return true;
    }

    @Override
    public void onBackPressed() {
        if (allowBackPress()) {
            super.onBackPressed();
        }
    }

    /** Whether the activity is on screen: started and not yet stopped. */
    public boolean isActivityVisible() {
        return getLifecycle().getCurrentState().isAtLeast(androidx.lifecycle.Lifecycle.State.STARTED);
    }
}
