package com.hw.gles;

import static org.junit.Assert.assertFalse;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EglCoreProxyTest {

    /**
     * The render code asks this before touching GL (BaseRender.init, SLGLESThread.setSurface): on a
     * thread without an EGL context, here even without EGL, the answer is no rather than a crash.
     */
    @Test
    public void noContextMeansNoGlWork() {
        assertFalse(EglCoreProxy.haveEGLContext());
    }
}
