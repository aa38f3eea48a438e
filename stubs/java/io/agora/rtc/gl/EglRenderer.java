package io.agora.rtc.gl;

/**
 * Stand-in for Agora 3.x's EGL renderer: a renderer that draws nothing; it keeps its mirror flag.
 */
public class EglRenderer {
    private boolean mirror;

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
    }
}
