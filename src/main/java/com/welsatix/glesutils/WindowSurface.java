package com.welsatix.glesutils;

import com.hw.gles.EglCore;

/**
 * The engine's EGL window surface: the same surface as com.hw.gles.WindowSurface on one of its
 * EglCores.
 */
public class WindowSurface extends com.hw.gles.WindowSurface {
    public WindowSurface(EglCore eglCore, Object surface, boolean releaseSurface) {
        super(eglCore, surface, releaseSurface);
    }
}
