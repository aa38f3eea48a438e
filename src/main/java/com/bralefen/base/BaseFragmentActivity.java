package com.bralefen.base;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.bralefen.immerse.ImmerseUtil;
import com.bralefen.snackbar.SnackBarBaseFragmentActivity;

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

    /** How the page lies under the status bar, when isImmerseEnabled; by default as a plain page. */
    public SnackBarBaseFragmentActivity.ImmerseConfig getImmerseConfig() {
        return SnackBarBaseFragmentActivity.ImmerseConfig.DEFAULT;
    }

    private boolean immersiveStatusBar;

    /** Asks for the immersive window (isImmerseEnabled's answer); call before onCreate. */
    public void setImmersiveStatusBar(boolean immersive) {
        immersiveStatusBar = immersive;
    }

    /** Whether the window is made immersive (by getImmerseConfig) before the page is built. */
    public boolean isImmerseEnabled() {
        return immersiveStatusBar;
    }

    /** Whether the app's banners may show over this page. */
    public boolean shouldShowBanner() {
        return showSnakBar;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (isImmerseEnabled()) {
            SnackBarBaseFragmentActivity.ImmerseConfig config = getImmerseConfig();
            if (config != null && config.isEnabled()) {
                ImmerseUtil.INSTANCE.setImmerse(getWindow(), config.isFitSystemWindows(), config.getColorValue());
            }
        }
        super.onCreate(savedInstanceState);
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

    /** A part shown over the page (a dialog's content) that hears when the page goes. */
    public interface ActEventListener {
        void onActivityDestroy();
    }

    private final java.util.List<ActEventListener> actEventListeners = new java.util.concurrent.CopyOnWriteArrayList<>();

    public void registerActEventListener(ActEventListener listener) {
        if (listener != null && !actEventListeners.contains(listener)) {
            actEventListeners.add(listener);
        }
    }

    public void unRegisterActEventListener(ActEventListener listener) {
        actEventListeners.remove(listener);
    }

    @Override
    protected void onDestroy() {
        for (ActEventListener listener : actEventListeners) {
            listener.onActivityDestroy();
        }
        actEventListeners.clear();
        super.onDestroy();
    }
}
