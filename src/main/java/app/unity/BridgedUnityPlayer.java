/*
 * Adapts UnityPlayer for hosting inside an app. It keeps a transparent background, feeds key,
 * touch and generic motion events straight to injectEvent, and turns kill into a log call.
 * patchContext uses reflection to swap the Context held by UnityPlayer, its View base, its GL view
 * and several helper objects. unbind calls patchContext with the application context captured at
 * construction, so the player stops referring to an activity. getNetworkConnectivity lazily builds
 * the connectivity helper on that same application context before delegating.
 */
package app.unity;

import android.content.Context;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.unity3d.player.AudioVolumeHandler;
import com.unity3d.player.Camera2Wrapper;
import com.unity3d.player.HFPStatus;
import com.unity3d.player.IUnityPlayerLifecycleEvents;
import com.unity3d.player.NetworkConnectivity;
import com.unity3d.player.OrientationLockListener;
import com.unity3d.player.UnityPlayer;

import sudcommon.util.android.app.ReflectionUtils;

import tech.renlefen.logger.LogUtils;
import tech.renlefen.mgp.logger.SudLogger;

public class BridgedUnityPlayer extends UnityPlayer {
    public static final String TAG = "LorraDor " + BridgedUnityPlayer.class.getSimpleName();
    /**
     * Taken from the constructor's context, so it is not tied to any one activity; unbind and the
     * connectivity helper rely on it.
     */
    public Context appContext = null;

    public BridgedUnityPlayer(Context context, IUnityPlayerLifecycleEvents events) {
        super(context, events);
        this.setBackgroundColor(android.graphics.Color.TRANSPARENT);
        this.appContext = context.getApplicationContext();
    }

    @Override
    public int getNetworkConnectivity() {
        // Create the connectivity helper with the application context if it is missing
        if (ReflectionUtils.getFieldValue(UnityPlayer.class, this, "m_NetworkConnectivity") == null) {
            // The helper is written reflectively into UnityPlayer's field, so the superclass call
            // below finds a helper built on the application context instead of null.
            ReflectionUtils.setFieldValue(UnityPlayer.class, this, "m_NetworkConnectivity", new NetworkConnectivity(appContext));
        }
        return super.getNetworkConnectivity();
    }

    // Only logs; the player itself is not killed
    @Override
    public void kill() {
        LogUtils.log("SudUnityPlayer", "SudUnityPlayer kill");
        SudLogger.d(TAG, "SudUnityPlayer kill");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // All four input overrides ignore keyCode and return injectEvent's result directly,
        // skipping View's default handling.
        return this.injectEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return this.injectEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return this.injectEvent(event);
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        return this.injectEvent(event);
    }


    /** Leaves the bridge's activity: the player and its helpers go back to the application context. */
    public void unbind(UnityPlayerHolder.PlayerListener binding) {
        // The binding is only null-checked. A null binding or a null appContext leaves every
        // context unchanged.
        if (binding != null && appContext != null) {
            patchContext(appContext);
        }
    }

    // Points the player and its helper objects at the given context
    public void patchContext(Context context) {
        // Each field is looked up on its declaring class, so UnityPlayer's and View's mContext are
        // set separately.
        ReflectionUtils.setFieldValue(UnityPlayer.class, this, "mContext", context);
        ReflectionUtils.setFieldValue(View.class, this, "mContext", context);

        Object HFPStatus = ReflectionUtils.getFieldValue(UnityPlayer.class, this, "m_HFPStatus");
        // Each helper is patched only when the player holds one; absent helpers are skipped.
        if (HFPStatus != null) {
            ReflectionUtils.setFieldValue(HFPStatus.class, HFPStatus, "a", context);
        }

        Object Camera2Wrapper = ReflectionUtils.getFieldValue(UnityPlayer.class, this, "m_Camera2Wrapper");
        if (Camera2Wrapper != null) {
            ReflectionUtils.setFieldValue(Camera2Wrapper.class, Camera2Wrapper, "a", context);
        }

        Object GlView = ReflectionUtils.getFieldValue(UnityPlayer.class, this, "mGlView");
        if (GlView != null) {
            ReflectionUtils.setFieldValue(View.class, GlView, "mContext", context);
        }

        Object AudioVolumeHandler = ReflectionUtils.getFieldValue(UnityPlayer.class, this, "m_AudioVolumeHandler");
        if (AudioVolumeHandler != null) {
            // Here the context sits one level deeper, in the object held by the handler's field,
            // and that object's runtime class is used for the lookup.
            Object AudioManager = ReflectionUtils.getFieldValue(AudioVolumeHandler.class, AudioVolumeHandler, "a");
            if (AudioManager != null) {
                ReflectionUtils.setFieldValue(AudioManager.getClass(), AudioManager, "a", context);
            }
        }

        Object OrientationLockListener = ReflectionUtils.getFieldValue(UnityPlayer.class, this, "m_OrientationLockListener");
        if (OrientationLockListener != null) {
            ReflectionUtils.setFieldValue(OrientationLockListener.class, OrientationLockListener, "b", context);
        }
    }
}
