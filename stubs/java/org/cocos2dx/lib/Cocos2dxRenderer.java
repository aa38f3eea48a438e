package org.cocos2dx.lib;

import android.util.Log;

/**
 * Stand-in for the cocos2d-x engine's renderer (the engine's native library is not in the build).
 * It keeps what the render hands it (the size, the listener, the startup script of the running
 * games, the run and pause state) and answers -1 where the engine would run a script or draw, so
 * no game runs. Touch and key events are dropped.
 */
public class Cocos2dxRenderer {
    private static final String TAG = "Cocos2dxRenderer";
    /** No engine: the call did not happen. */
    public static final int NO_ENGINE = -1;

    private int width;
    private int height;
    private MTCocos2dxRenderListener listener;
    private String startupScript;
    private boolean paused = true;

    public void handleInit(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setCocos2dxRenderListerner(MTCocos2dxRenderListener listener) {
        this.listener = listener;
    }

    public void handleSurfaceChanged(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void handleOnResume() {
        paused = false;
    }

    public void handleOnPause() {
        paused = true;
    }

    public void handleStop() {
        paused = true;
        startupScript = null;
        listener = null;
    }

    /** Keeps the script as the running games' startup script; -1, no game is started. */
    public int handleRunGames(String script) {
        startupScript = script;
        Log.i(TAG, "runGames without engine (" + width + "x" + height + ")");
        return NO_ENGINE;
    }

    public void handleStopGames() {
        startupScript = null;
    }

    /** The startup script of the running games, or null. */
    public String getStartupScript() {
        return startupScript;
    }

    public int handleRunScript(String script) {
        return NO_ENGINE;
    }

    public static int callNativeCommonProc(String msg, int flag) {
        return NO_ENGINE;
    }

    /** Draws nothing: -1. */
    public int CocosDrawFBO(int index, long timeNs) {
        return NO_ENGINE;
    }

    public void handleActionDown(int id, float x, float y) {
    }

    public void handleActionUp(int id, float x, float y) {
    }

    public void handleActionMove(int[] ids, float[] xs, float[] ys) {
    }

    public void handleActionCancel(int[] ids, float[] xs, float[] ys) {
    }

    public void handleKeyDown(int keyCode) {
    }

    public void handleKeyUp(int keyCode) {
    }
}
