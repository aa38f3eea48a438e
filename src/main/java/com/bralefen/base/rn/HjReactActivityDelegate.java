/*
 * Replaces React Native's default activity delegate so that the host is fetched from
 * RNLoadApplication, keyed by getBundleName() and "index". onCreate builds a ReactDelegate whose
 * root view comes from createRootView(launchOptions), then loads the main component. Later
 * lifecycle, key, back and activity-result calls are forwarded to that delegate or to the host's
 * ReactInstanceManager, so onCreate must run before any of them. Runtime permission results are
 * held as a pending callback and handed to the listener in onResume.
 */
package com.bralefen.base.rn;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.infer.annotation.Assertions;
import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;
import com.facebook.react.ReactDelegate;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.Callback;
import com.facebook.react.modules.core.PermissionListener;
import com.bralefen.rnload.RNLoadApplication;

public class HjReactActivityDelegate extends ReactActivityDelegate {
    /**
     * Set by requestPermissions and cleared once it reports a result as handled.
     */
    @Nullable private PermissionListener permissionListener;
    /**
     * Pending permission result; it is run and cleared on the next onResume.
     */
    @Nullable private Callback permissionCallback;

    @Nullable private final Activity activity;
    @Nullable private final String mainComponentName;

    /**
     * Null until onCreate; the forwarding methods dereference it without a check.
     */
    protected ReactDelegate reactDelegate;

    public HjReactActivityDelegate(ReactActivity activity, @Nullable String mainComponentName) {
        super(activity, mainComponentName);
        this.activity = activity;
        this.mainComponentName = mainComponentName;
    }

    @Override
    @NonNull
    protected Bundle composeLaunchOptions() {
        // With Fabric enabled, concurrentRoot=true is added, and a new Bundle is created when the
        // base options are null; otherwise the options are returned exactly as given.
        Bundle launchOptions = getLaunchOptions();
        if (isFabricEnabled()) {
            if (launchOptions == null) {
                launchOptions = new Bundle();
            }
            launchOptions.putBoolean("concurrentRoot", true);
        }
        return launchOptions;
    }

    /**
     * Both overloads ignore initialProps and build a plain ReactRootView on the activity context.
     */
    @Override
    protected ReactRootView createRootView() {
        return new ReactRootView(getContext());
    }

    @Override
    protected ReactRootView createRootView(Bundle initialProps) {
        return new ReactRootView(getContext());
    }

    @Override
    protected Context getContext() {
        // Fails fast if the activity passed to the constructor was null.
        return Assertions.assertNotNull(activity);
    }

    @Override
    public String getMainComponentName() {
        return mainComponentName;
    }

    @Override
    protected boolean isFabricEnabled() {
        throw null;
    }

    protected String getBundleName() {
        throw null;
    }

    @Override
    protected Activity getPlainActivity() {
        return ((Activity)getContext());
    }

    @Override
    public ReactInstanceManager getReactInstanceManager() {
        return reactDelegate.getReactInstanceManager();
    }

    @Override
    protected ReactNativeHost getReactNativeHost() {
        // The application must be an RNLoadApplication or this cast throws ClassCastException;
        // every call asks it again for the host of this bundle.
        return ((RNLoadApplication)getPlainActivity().getApplication()).getReactNativeHost(getBundleName(), "index");
    }

    @Override
    protected void loadApp(String appKey) {
        throw null;
    }

    @Override
    @Nullable
    protected Bundle getLaunchOptions() {
        throw null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        reactDelegate.onActivityResult(requestCode, resultCode, data, true);
    }

    @Override
    public boolean onBackPressed() {
        return this.reactDelegate.onBackPressed();
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Changes are forwarded only when the host already holds an instance, so no instance is
        // created here.
        if (this.getReactNativeHost().hasInstance()) {
            this.getReactInstanceManager().onConfigurationChanged(this.getContext(), newConfig);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        String mainComponentName = this.getMainComponentName();
        Bundle launchOptions = this.composeLaunchOptions();
        // The anonymous subclass routes root-view creation back into this class with the composed
        // options; launchOptions is captured, so it must stay effectively final.
        this.reactDelegate = new ReactDelegate(
                this.getPlainActivity(), this.getReactNativeHost(), mainComponentName, launchOptions) {
            @Override
            protected ReactRootView createRootView() {
                return HjReactActivityDelegate.this.createRootView(launchOptions);
            }
        };
        // With a null component name the delegate is still built, but nothing is loaded.
        if (mainComponentName != null) {
            this.loadApp(mainComponentName);
        }
    }

    @Override
    protected void onDestroy() {
        reactDelegate.onHostDestroy();
    }

    // Key code 90 is KEYCODE_MEDIA_FAST_FORWARD, used to open the dev options menu
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (this.getReactNativeHost().hasInstance() && this.getReactNativeHost().getUseDeveloperSupport() && keyCode == 90) {
            // startTracking is what lets onKeyLongPress be called for this same key.
            event.startTracking();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        if (this.getReactNativeHost().hasInstance() && this.getReactNativeHost().getUseDeveloperSupport() && keyCode == 90) {
            this.getReactNativeHost().getReactInstanceManager().showDevOptionsDialog();
            return true;
        } else {
            return false;
        }
    }


    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        // Detecting the dev menu or reload is left entirely to ReactDelegate.
        return this.reactDelegate.shouldShowDevMenuOrReload(keyCode, event);
    }

    @Override
    public boolean onNewIntent(Intent intent) {
        // Returns true only when the intent reached an existing React instance.
        if (this.getReactNativeHost().hasInstance()) {
            this.getReactNativeHost().getReactInstanceManager().onNewIntent(intent);
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void onPause() {
        reactDelegate.onHostPause();
    }

    // The result is delivered to the listener once the activity is resumed
    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        // Only the latest result is kept, so a second result before onResume replaces the first.
        // The listener is dropped only when it returns true; otherwise it stays and may receive
        // later results.
        this.permissionCallback = new Callback() {
            @Override
            public void invoke(Object... args) {
                if (permissionListener != null &&
                        permissionListener.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
                    permissionListener = null;
                }
            }
        };
    }

    @Override
    protected void onResume() {
        reactDelegate.onHostResume();
        // The callback runs after the host is resumed and is then cleared, so each stored result
        // is delivered once.
        if (permissionCallback != null) {
            permissionCallback.invoke();
            permissionCallback = null;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (this.getReactNativeHost().hasInstance()) {
            this.getReactNativeHost().getReactInstanceManager().onWindowFocusChange(hasFocus);
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void requestPermissions(
            final String[] permissions,
            final int requestCode,
            final PermissionListener listener) {
        // Replaces any earlier listener and asks the activity directly; TargetApi M reflects that
        // Activity.requestPermissions exists from API 23.
        this.permissionListener = listener;
        this.getPlainActivity().requestPermissions(permissions, requestCode);
    }
}
