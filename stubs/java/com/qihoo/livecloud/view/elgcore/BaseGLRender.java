package com.qihoo.livecloud.view.elgcore;

import java.nio.FloatBuffer;

/** Stand-in for the SDK's GL helper calls; no GL context exists in this build, so they draw nothing. */
public class BaseGLRender {

    public enum TextureType { TEXTURE_2D, TEXTURE_EXTERNAL_OES }

    public enum BlendSrcType { BLEND_SRC_ONE, BLEND_SRC_ALPHA }

    public static void vertexAttribPointer(int program, String name, int size, FloatBuffer buffer) { }

    public static void uniformMatrix4fv(int program, String name, float[] matrix) { }

    public static void bindTexture(int unit, TextureType type, int texture) { }

    public static void uniformTexture(int program, String name, int unit) { }

    public static void uniform1f(int program, String name, float value) { }

    public static void drawArrays(boolean blend, BlendSrcType type, int count) { }

    public static void clear(float r, float g, float b, float a) { }

    public static void viewport(int x, int y, int width, int height) { }

    public static void useProgram(int program) { }

    public static int[] genTextures(TextureType type) { return new int[1]; }

    public static void deleteTextures(int[] textures) { }

    public static int createShader(int type, String source) { return 0; }

    public static void deleteProgram(int program) { }
}
