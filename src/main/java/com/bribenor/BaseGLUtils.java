package com.bribenor;

import android.graphics.Bitmap;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;

import com.ralrito.utils.LogDebug;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.List;

/**
 * GLES 2.0 helpers of the render pipeline: error checks, programs and their attribute/uniform
 * tables, textures, framebuffers, vertex pointers and draws. Every call must run on a thread with a
 * current EGL context.
 */
public class BaseGLUtils {
    private static final String TAG = "BribeNor.BaseGLUtils";

    public enum TextureType {
        TEXTURE_2D(GLES20.GL_TEXTURE_2D),
        TEXTURE_EXTERNAL_OES(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);

        public final int target;

        TextureType(int target) {
            this.target = target;
        }
    }

    /** Source factor of blending; the destination factor is always GL_ONE_MINUS_SRC_ALPHA. */
    public enum BlendSrcType {
        BLEND_SRC_ALPHA(GLES20.GL_SRC_ALPHA),
        BLEND_SRC_ONE(GLES20.GL_ONE);

        public final int factor;

        BlendSrcType(int factor) {
            this.factor = factor;
        }
    }

    public enum ModeCap {
        MODE_DEPTH_TEST(GLES20.GL_DEPTH_TEST),
        MODE_BLEND(GLES20.GL_BLEND),
        MODE_CULL_FACE(GLES20.GL_CULL_FACE);

        public final int cap;

        ModeCap(int cap) {
            this.cap = cap;
        }
    }

    /** An active attribute of a linked program. */
    public static class Attrib {
        public final String name;
        public final int indx;

        public Attrib(String name, int indx) {
            this.name = name;
            this.indx = indx;
        }
    }

    /** An active uniform of a linked program. */
    public static class Uniform {
        public final String name;
        public final int location;
        public final int type;

        public Uniform(String name, int location, int type) {
            this.name = name;
            this.location = location;
            this.type = type;
        }
    }

    /** A sampler uniform with the texture unit and target it is bound to. */
    public static class Texture {
        public final int location;
        public final int unit;
        public final int target;

        public Texture(int location, int unit, int target) {
            this.location = location;
            this.unit = unit;
            this.target = target;
        }
    }

    private static final float[] DEFAULT_POSITION = {
            -1.0f, -1.0f,
            1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f,
    };

    private static final float[] DEFAULT_TEXTURE_COORDINATE = {
            0.0f, 0.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 1.0f,
    };

    private static final FloatBuffer sDefaultPosition = createFloatBuffer(DEFAULT_POSITION);
    private static final FloatBuffer sDefaultTextureCoordinate = createFloatBuffer(DEFAULT_TEXTURE_COORDINATE);

    public static FloatBuffer createFloatBuffer(float[] data) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(data.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(data);
        buffer.position(0);
        return buffer;
    }

    /** Full-screen quad as a triangle strip, two floats per vertex; a new view at position 0 each call. */
    public static FloatBuffer getDefaultPosition() {
        return sDefaultPosition.duplicate();
    }

    /** Texture coordinates matching getDefaultPosition(). */
    public static FloatBuffer getDefaultTextureCoordinate() {
        return sDefaultTextureCoordinate.duplicate();
    }

    /** A new identity matrix. */
    public static float[] getIdentityMatrix() {
        float[] m = new float[16];
        Matrix.setIdentityM(m, 0);
        return m;
    }

    /** Clamps a colour component to 0..1. */
    public static float getSaturatedColor(float value) {
        return value < 0f ? 0f : (value > 1f ? 1f : value);
    }

    /** The angle in degrees brought into (-180, 180]. */
    public static float normalizeAngle(float degrees) {
        float a = degrees % 360f;
        if (a <= -180f) {
            a += 360f;
        } else if (a > 180f) {
            a -= 360f;
        }
        return a;
    }

    /** Throws when GL reports an error after op. */
    public static void checkGLError(String op) {
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            String msg = op + ": glError 0x" + Integer.toHexString(error);
            LogDebug.e(TAG, msg);
            throw new RuntimeException(msg);
        }
    }

    // ---- programs ----

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        checkGLError("glCreateShader()");
        if (shader == 0) {
            return 0;
        }
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        if (compiled[0] == 0) {
            LogDebug.e(TAG, "compile shader error: " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }

    /** Compiles both shaders into program and links it; 0 on success, -1 on failure. */
    public static int linkProgram(int program, String vertexShader, String fragmentShader) {
        int vs = loadShader(GLES20.GL_VERTEX_SHADER, vertexShader);
        if (vs == 0) {
            return -1;
        }
        int fs = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader);
        if (fs == 0) {
            GLES20.glDeleteShader(vs);
            return -1;
        }
        GLES20.glAttachShader(program, vs);
        GLES20.glAttachShader(program, fs);
        GLES20.glLinkProgram(program);
        // The program keeps the attached shaders; deleting them here frees them with the program.
        GLES20.glDeleteShader(vs);
        GLES20.glDeleteShader(fs);
        int[] linked = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linked, 0);
        if (linked[0] != GLES20.GL_TRUE) {
            LogDebug.e(TAG, "link program error: " + GLES20.glGetProgramInfoLog(program));
            return -1;
        }
        return 0;
    }

    /** A new linked program, or 0 on failure. */
    public static int createProgram(String vertexShader, String fragmentShader) {
        int program = GLES20.glCreateProgram();
        checkGLError("glCreateProgram()");
        if (program == 0) {
            return 0;
        }
        if (linkProgram(program, vertexShader, fragmentShader) < 0) {
            GLES20.glDeleteProgram(program);
            return 0;
        }
        return program;
    }

    public static void useProgram(int program) {
        GLES20.glUseProgram(program);
        checkGLError("glUseProgram()");
    }

    public static void deleteProgram(int program) {
        if (program != 0) {
            GLES20.glDeleteProgram(program);
            checkGLError("glDeleteProgram()");
        }
    }

    public static int getAttribLocation(int program, String name) {
        int location = GLES20.glGetAttribLocation(program, name);
        checkGLError("glGetAttribLocation(" + name + ")");
        return location;
    }

    public static int getUniformLocation(int program, String name) {
        int location = GLES20.glGetUniformLocation(program, name);
        checkGLError("glGetUniformLocation(" + name + ")");
        return location;
    }

    /**
     * Fills the lists with the program's active attributes and uniforms; every sampler uniform also
     * gets a Texture entry on the next free texture unit.
     */
    public static void parseAttribAndUniform(int program, List<Attrib> attribs, List<Uniform> uniforms, List<Texture> textures) {
        attribs.clear();
        uniforms.clear();
        textures.clear();
        int[] count = new int[1];
        int[] size = new int[1];
        int[] type = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_ACTIVE_ATTRIBUTES, count, 0);
        for (int i = 0; i < count[0]; i++) {
            String name = GLES20.glGetActiveAttrib(program, i, size, 0, type, 0);
            attribs.add(new Attrib(name, GLES20.glGetAttribLocation(program, name)));
        }
        GLES20.glGetProgramiv(program, GLES20.GL_ACTIVE_UNIFORMS, count, 0);
        int unit = 0;
        for (int i = 0; i < count[0]; i++) {
            String name = GLES20.glGetActiveUniform(program, i, size, 0, type, 0);
            int location = GLES20.glGetUniformLocation(program, name);
            uniforms.add(new Uniform(name, location, type[0]));
            if (type[0] == GLES20.GL_SAMPLER_2D) {
                textures.add(new Texture(location, unit++, GLES20.GL_TEXTURE_2D));
            } else if (type[0] == GLES11Ext.GL_SAMPLER_EXTERNAL_OES) {
                textures.add(new Texture(location, unit++, GLES11Ext.GL_TEXTURE_EXTERNAL_OES));
            }
        }
    }

    public static void uniformMatrix4fv(int location, float[] matrix) {
        if (location != -1) {
            GLES20.glUniformMatrix4fv(location, 1, false, matrix, 0);
            checkGLError("glUniformMatrix4fv()");
        }
    }

    // ---- textures ----

    /** count new textures of the type, with linear filtering and edge clamping. */
    public static int[] genTextures(int count, TextureType type) {
        int[] textures = new int[count];
        GLES20.glGenTextures(count, textures, 0);
        checkGLError("glGenTextures()");
        for (int texture : textures) {
            GLES20.glBindTexture(type.target, texture);
            GLES20.glTexParameteri(type.target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(type.target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(type.target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(type.target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        }
        GLES20.glBindTexture(type.target, 0);
        checkGLError("glTexParameteri()");
        return textures;
    }

    public static void deleteTextures(int[] textures) {
        if (textures != null && textures.length > 0) {
            GLES20.glDeleteTextures(textures.length, textures, 0);
            checkGLError("glDeleteTextures()");
        }
    }

    public static void texImage2D(int texture, Bitmap bitmap) {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        checkGLError("texImage2D(bitmap)");
    }

    /** Uploads width x height RGBA pixels. */
    public static void texImage2D(int texture, int width, int height, Buffer pixels) {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        checkGLError("texImage2D(buffer)");
    }

    // ---- framebuffers and state ----

    public static int getBindingFramebuffer() {
        int[] fbo = new int[1];
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, fbo, 0);
        checkGLError("glGetIntegerv(GL_FRAMEBUFFER_BINDING)");
        return fbo[0];
    }

    public static void bindFramebuffer(int framebuffer) {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer);
        checkGLError("glBindFramebuffer()");
    }

    public static void viewport(int x, int y, int width, int height) {
        GLES20.glViewport(x, y, width, height);
        checkGLError("glViewport()");
    }

    public static void clear(float red, float green, float blue, float alpha) {
        GLES20.glClearColor(red, green, blue, alpha);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        checkGLError("glClear()");
    }

    /** Fills only the given rectangle with the colour. */
    public static void drawBackgroundColor(int x, int y, int width, int height,
                                           float red, float green, float blue, float alpha) {
        GLES20.glEnable(GLES20.GL_SCISSOR_TEST);
        GLES20.glScissor(x, y, width, height);
        GLES20.glClearColor(red, green, blue, alpha);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glDisable(GLES20.GL_SCISSOR_TEST);
        checkGLError("drawBackgroundColor()");
    }

    public static void enable(ModeCap cap) {
        GLES20.glEnable(cap.cap);
        checkGLError("glEnable()");
    }

    public static void disable(ModeCap cap) {
        GLES20.glDisable(cap.cap);
        checkGLError("glDisable()");
    }

    /** Reads RGBA pixels of the bound framebuffer into buffer. */
    public static void readPixels(int x, int y, int width, int height, Buffer buffer) {
        buffer.position(0);
        GLES20.glReadPixels(x, y, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
        checkGLError("glReadPixels()");
    }

    // ---- vertices and draws ----

    /** Points attribute location at size floats per vertex of a client-side buffer. */
    public static void vertexAttribPointer(int location, int size, FloatBuffer buffer) {
        if (location != -1 && buffer != null) {
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
            GLES20.glEnableVertexAttribArray(location);
            GLES20.glVertexAttribPointer(location, size, GLES20.GL_FLOAT, false, 0, buffer);
            checkGLError("glVertexAttribPointer()");
        }
    }

    /**
     * Points attribute location into a vertex buffer object (0 keeps the bound one) at offset bytes,
     * with stride bytes per vertex.
     */
    public static void vertexAttribPointer(int vbo, int location, int size, int stride, int offset) {
        if (location == -1) {
            return;
        }
        if (vbo != 0) {
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vbo);
        }
        GLES20.glEnableVertexAttribArray(location);
        GLES20.glVertexAttribPointer(location, size, GLES20.GL_FLOAT, false, stride, offset);
        checkGLError("glVertexAttribPointer(vbo)");
    }

    private static void beginBlend(boolean blend, BlendSrcType srcType) {
        if (blend) {
            GLES20.glEnable(GLES20.GL_BLEND);
            GLES20.glBlendFunc(srcType != null ? srcType.factor : GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        }
    }

    private static void endBlend(boolean blend) {
        if (blend) {
            GLES20.glDisable(GLES20.GL_BLEND);
        }
    }

    /** Draws count vertices as a triangle strip, blended when blend is set. */
    public static void drawArrays(boolean blend, BlendSrcType srcType, int count) {
        beginBlend(blend, srcType);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, count);
        endBlend(blend);
        checkGLError("glDrawArrays()");
    }

    public static void drawArrays(int mode, int first, int count) {
        GLES20.glDrawArrays(mode, first, count);
        checkGLError("glDrawArrays()");
    }

    /** Draws count unsigned-short indices of the element buffer ibo as triangles. */
    public static void drawElementsTriangles(int ibo, boolean blend, BlendSrcType srcType, int count) {
        beginBlend(blend, srcType);
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, ibo);
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, count, GLES20.GL_UNSIGNED_SHORT, 0);
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
        endBlend(blend);
        checkGLError("glDrawElements()");
    }
}
