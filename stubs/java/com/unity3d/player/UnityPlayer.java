package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.InputEvent;
import android.view.Surface;
import android.view.SurfaceView;
import android.widget.FrameLayout;

/**
 * Stand-in for the Unity engine's player view (the engine is not in the build). It is a
 * FrameLayout with a surface view; it keeps the run state (resumed, paused, focused, destroyed)
 * and the surface it is given, tells its lifecycle listener when it quits, and writes each
 * message sent to a game object to the log. No game runs, so input events are not consumed.
 */
public class UnityPlayer extends FrameLayout {
    private static final String TAG = "UnityPlayer";

    /** The activity the player runs in, as the engine publishes it. */
    public static Activity currentActivity;

    private Context mContext;
    private Activity mActivity;
    private final IUnityPlayerLifecycleEvents mLifecycle;
    private NetworkConnectivity m_NetworkConnectivity;
    private HFPStatus m_HFPStatus;
    private Camera2Wrapper m_Camera2Wrapper;
    private final SurfaceView mGlView;
    private AudioVolumeHandler m_AudioVolumeHandler;
    private OrientationLockListener m_OrientationLockListener;

    private boolean mResumed;
    private boolean mFocused;
    private boolean mDestroyed;
    private Surface mSurface;

    public UnityPlayer(Context context, IUnityPlayerLifecycleEvents lifecycle) {
        super(context);
        mContext = context;
        mLifecycle = lifecycle;
        if (context instanceof Activity) {
            mActivity = (Activity) context;
            currentActivity = mActivity;
        }
        mGlView = new SurfaceView(context);
        addView(mGlView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Writes the message for the game object's method to the log; no game receives it. */
    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        Log.i(TAG, "UnitySendMessage " + gameObject + "." + methodName + " " + message);
    }

    /** 0 without a network, 1 on mobile data, 2 on any other connection (as the engine counts). */
    public int getNetworkConnectivity() {
        if (m_NetworkConnectivity == null) {
            m_NetworkConnectivity = new NetworkConnectivity(mContext);
        }
        ConnectivityManager cm = (ConnectivityManager) m_NetworkConnectivity.a.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 0;
        }
        return info.getType() == ConnectivityManager.TYPE_MOBILE ? 1 : 2;
    }

    /** Ends the player's process in the engine; here the player is only marked destroyed. */
    public void kill() {
        mDestroyed = true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /** False: no game takes input. */
    public boolean injectEvent(InputEvent event) {
        return false;
    }

    public void windowFocusChanged(boolean hasFocus) {
        mFocused = hasFocus;
    }

    public void resume() {
        if (!mDestroyed) {
            mResumed = true;
        }
    }

    public void pause() {
        mResumed = false;
    }

    /** Stops the player and tells the lifecycle listener that it quit. */
    public void destroy() {
        if (mDestroyed) {
            return;
        }
        mDestroyed = true;
        mResumed = false;
        currentActivity = null;
        if (mLifecycle != null) {
            mLifecycle.onUnityPlayerQuitted();
        }
    }

    /** The surface the player draws on when it runs off its own view (display 0 only). */
    private boolean updateDisplayInternal(int display, Surface surface) {
        if (display != 0) {
            return false;
        }
        mSurface = surface;
        return true;
    }

    private void sendSurfaceChangedEvent() {
        Log.i(TAG, "surface changed: " + mSurface);
    }
}
