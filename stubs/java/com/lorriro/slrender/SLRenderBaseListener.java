package com.lorriro.slrender;

/**
 * Told of a native render's events (msg, its index parameter, its text parameter).
 */
public interface SLRenderBaseListener {
    int onNotify(int msg, int wParam, String lParam);
}
