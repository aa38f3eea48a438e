package com.alberen.rendenv;

import com.hw.gles.WindowSurface;

/**
 * Draws one frame of a render environment onto an EGL window surface: the listener prepares
 * (onDrawBefore, given the surface width), draws (onDrawFrame) and finishes (onDrawAfter); the
 * frame then gets the listener's encode time (milliseconds) as its presentation time and is
 * swapped onto the surface. Must run on the thread where the surface is current. Int results are
 * 0 on success, negative on an error.
 */
public class BaseShaderEnv {

    public interface shader_plug_cb {
        int onDrawBefore(int width);

        int onDrawAfter();

        int onDrawFrame();

        long get_encode_time();
    }

    private shader_plug_cb m_listener;

    public void set_listener(shader_plug_cb listener) {
        m_listener = listener;
    }

    /** drawFlag is the caller's frame flag; every flag draws the same way. */
    public int draw(int drawFlag, WindowSurface surface) {
        shader_plug_cb listener = m_listener;
        if (surface == null || listener == null) {
            return -1;
        }
        int ret = listener.onDrawBefore(surface.getWidth());
        if (ret >= 0) {
            ret = listener.onDrawFrame();
        }
        int after = listener.onDrawAfter();
        if (ret < 0) {
            return ret;
        }
        surface.setPresentationTime(listener.get_encode_time() * 1000000L);
        if (!surface.swapBuffers()) {
            return -1;
        }
        return after;
    }

    public int release() {
        m_listener = null;
        return 0;
    }
}
