package io.agora.rtc.gl;

/**
 * Stand-in for Agora 3.x's EGL wrapper (the build has Agora 4, which has no io.agora.rtc.gl): only
 * the shared-context type that the co-host renderers pass around. No EGL is made.
 */
public abstract class EglBase {
    /** An EGL context that a renderer may share. */
    public interface Context {
    }
}
