package com.welsatix.ogre;

import android.content.res.AssetManager;

import com.welsatix.ogre.base.MTOgreBaseListener;
import com.welsatix.utils.MTLog;

/**
 * The native Ogre engine. Its functions are the engine library's; while the library is not
 * loaded in the process every call answers -1 (or does nothing) instead of failing. Int results
 * are 0 on success.
 */
public class MTOgreEngine {
    private static final String TAG = "MTOgreEngine";
    private static final int ERR_NO_ENGINE = -1;

    private long m_Handle;

    private static void engineMissing(UnsatisfiedLinkError e) {
        MTLog.e(TAG, "ogre engine library not loaded: " + e.getMessage());
    }

    public static String getVersion() {
        try {
            return nativeGetVersion();
        } catch (UnsatisfiedLinkError e) {
            engineMissing(e);
            return "";
        }
    }

    public static void handleAction(int action, int actionID, float x, float y) {
        try {
            nativeHandleAction(action, actionID, x, y);
        } catch (UnsatisfiedLinkError e) {
            engineMissing(e);
        }
    }

    public static void handleActionMove(int count, int[] actionIDs, float[] xs, float[] ys) {
        try {
            nativeHandleActionMove(count, actionIDs, xs, ys);
        } catch (UnsatisfiedLinkError e) {
            engineMissing(e);
        }
    }

    public int init(String startupScript, AssetManager assets, MTOgreRenderWindow window,
            MTOgreBaseListener listener, boolean isLog) {
        try {
            m_Handle = nativeInit(startupScript, assets, window.getSurface(), window.getWindowId(),
                    window.getWidth(), window.getHeight(), listener, isLog);
            return m_Handle != 0 ? 0 : ERR_NO_ENGINE;
        } catch (UnsatisfiedLinkError e) {
            engineMissing(e);
            return ERR_NO_ENGINE;
        }
    }

    public int renderOneFrame(long timeMs) {
        if (m_Handle == 0) {
            return ERR_NO_ENGINE;
        }
        return nativeRenderOneFrame(m_Handle, timeMs);
    }

    public int createRenderWindow(MTOgreRenderWindow window) {
        if (m_Handle == 0) {
            return ERR_NO_ENGINE;
        }
        return nativeCreateRenderWindow(m_Handle, window.getSurface(), window.getWindowId(),
                window.getWidth(), window.getHeight());
    }

    public int destroyRenderWindow(MTOgreRenderWindow window) {
        if (m_Handle == 0) {
            return ERR_NO_ENGINE;
        }
        return nativeDestroyRenderWindow(m_Handle, window.getWindowId());
    }

    public int disableRenderWindow(MTOgreRenderWindow window) {
        if (m_Handle == 0) {
            return ERR_NO_ENGINE;
        }
        return nativeDisableRenderWindow(m_Handle, window.getWindowId());
    }

    public int resetRenderWindow(MTOgreRenderWindow window) {
        if (m_Handle == 0) {
            return ERR_NO_ENGINE;
        }
        return nativeResetRenderWindow(m_Handle, window.getSurface(), window.getWindowId());
    }

    public void pause() {
        if (m_Handle != 0) {
            nativePause(m_Handle);
        }
    }

    public void resume() {
        if (m_Handle != 0) {
            nativeResume(m_Handle);
        }
    }

    public void done() {
        if (m_Handle != 0) {
            nativeDone(m_Handle);
        }
    }

    public void release() {
        if (m_Handle != 0) {
            nativeRelease(m_Handle);
            m_Handle = 0;
        }
    }

    private static native String nativeGetVersion();

    private static native void nativeHandleAction(int action, int actionID, float x, float y);

    private static native void nativeHandleActionMove(int count, int[] actionIDs, float[] xs, float[] ys);

    private static native long nativeInit(String startupScript, AssetManager assets, Object surface, int windowId,
            int width, int height, MTOgreBaseListener listener, boolean isLog);

    private static native int nativeRenderOneFrame(long handle, long timeMs);

    private static native int nativeCreateRenderWindow(long handle, Object surface, int windowId, int width, int height);

    private static native int nativeDestroyRenderWindow(long handle, int windowId);

    private static native int nativeDisableRenderWindow(long handle, int windowId);

    private static native int nativeResetRenderWindow(long handle, Object surface, int windowId);

    private static native void nativePause(long handle);

    private static native void nativeResume(long handle);

    private static native void nativeDone(long handle);

    private static native void nativeRelease(long handle);
}
