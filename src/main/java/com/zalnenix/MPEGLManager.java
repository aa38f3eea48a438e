package com.zalnenix;

import com.hw.gles.EglCore;
import com.hw.gles.EglCoreProxy;

/**
 * The EGL context of a renderer whose frames feed the MediaPipe graphs: GLES 3 when the device has
 * it (the graphs' GPU calculators need it), shared with sharedContext when one is given.
 */
public class MPEGLManager extends EglCoreProxy {
    public MPEGLManager(Object sharedContext) {
        super(sharedContext, EglCore.FLAG_TRY_GLES3);
    }
}
