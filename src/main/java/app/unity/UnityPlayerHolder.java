/*
 * Keeps the single BridgedUnityPlayer and its context, and offers helpers on it: detaching its
 * view, resuming, forwarding window focus and sending messages to Unity objects. Each helper does
 * nothing while player is null. Unity's quit and unload lifecycle callbacks are only logged.
 */
package app.unity;

import android.content.Context;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.unity3d.player.IUnityPlayerLifecycleEvents;
import com.unity3d.player.UnityPlayer;

import tech.renlefen.logger.LogUtils;
import tech.renlefen.mgp.logger.SudLogger;

public class UnityPlayerHolder implements IUnityPlayerLifecycleEvents, ViewTreeObserver.OnWindowFocusChangeListener {
    public static final String TAG = "LorraDor " + UnityPlayerHolder.class.getSimpleName();

    public static final UnityPlayerHolder INSTANCE = new UnityPlayerHolder();

    public BridgedUnityPlayer player = null;
    public Context context = null;
    /** The activity bridge the player is attached to, until the game is destroyed. */
    public PlayerListener binding = null;


    public final void detachFromParent() {
        // The parent is cast to ViewGroup. Removing the view frees it to be added to another
        // container.
        if (null != this.player && null != this.player.getParent()) {
            ViewGroup parent = (ViewGroup) this.player.getParent();
            if (null != parent) {
                parent.removeView(this.player);
            }
        }
    }

    /**
     * Has no methods; only the type is used, to store a binding.
     */
    public interface PlayerListener {
    }

    /** The player now sits in its activity; it is logged, the caller resumes it. */
    public void onPlayerAttached() {
        SudLogger.d(TAG, "onPlayerAttached player:" + this.player);
    }

    public void sendUnityMessage(String gameObject, String methodName, String message) {
        if (null != this.player) {
            LogUtils.log("SudUnityPlayerMgr", "unitySendMessage data:" + message);
            // The player is only a guard; the message itself goes through UnityPlayer's static
            // UnitySendMessage, addressed by object and method name.
            UnityPlayer.UnitySendMessage(gameObject, methodName, message);
        }
    }


    public final void notifyWindowFocus(boolean hasFocus) {
        if (null != this.player) {
            this.player.windowFocusChanged(hasFocus);
        }
    }

    public final void resumePlayer() {
        if (null != this.player) {
            this.player.resume();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (null != this.player) {
            this.player.windowFocusChanged(hasFocus);
        }
    }

    @Override
    public void onUnityPlayerQuitted() {
        SudLogger.w(TAG, "onUnityPlayerQuitted");
    }

    @Override
    public void onUnityPlayerUnloaded() {
        SudLogger.w(TAG, "onUnityPlayerUnloaded");
    }
}
