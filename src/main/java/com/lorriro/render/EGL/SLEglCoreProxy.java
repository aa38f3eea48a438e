package com.lorriro.render.EGL;

import com.hw.gles.EglCoreProxy;

/** The media layer's name for the EGL context proxy (com.hw.gles.EglCoreProxy). */
public class SLEglCoreProxy extends EglCoreProxy {

    public SLEglCoreProxy(Object sharedContext, int flags) {
        super(sharedContext, flags);
    }
}
